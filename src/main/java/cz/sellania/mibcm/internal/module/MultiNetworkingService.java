/*
 * Binds or unbinds the whole process to a Wi-Fi network through ConnectivityManager, logging each
 * change. Setting picks the first connected Wi-Fi network reported by the system, and unsetting
 * passes null to restore the system default. Both methods do nothing on devices below Lollipop.
 */
package cz.sellania.mibcm.internal.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import cz.sellania.mibcm.internal.module.service.ServiceRegister;

public class MultiNetworkingService implements IMultiNetworkingService {

	private final Context context;

	public MultiNetworkingService(Context context) {
		this.context = context;
	}

	@Override
	public void setWifiAsProcessDefaultNetwork() {
		// Below Lollipop nothing happens and no log is written.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = cm.getAllNetworks();
			// Only the first connected Wi-Fi network is used; if none is connected, the default
			// stays as it was.
			for (int i = 0; i < networks.length; i++) {
				Network network = networks[i];
				NetworkInfo networkInfo = cm.getNetworkInfo(network);
				// getNetworkInfo can return null for a network that disappeared during the loop,
				// so such entries are skipped.
				if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					ServiceRegister.log("Setting ProcessDefaultNetwork to WIFI " + networkInfo.toString());
					ConnectivityManager.setProcessDefaultNetwork(network);
					return;
				}
			}
		}
	}

	@Override
	public void unsetProcessDefaultNetwork() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ServiceRegister.log("Resetting ProcessDefaultNetwork to NULL ");
			// Passing null drops any earlier binding, so sockets follow the system default network
			// again.
			ConnectivityManager.setProcessDefaultNetwork(null);
			return;
		}

	}
}
