/*
 * Supplies the module version string that MibClientInternal.getCmVersion returns; every call
 * yields the same constant.
 */
package cz.sellania.mibcm.internal.module;

import android.content.Context;

import cz.sellania.mibcm.api.IVersionService;

public class AppVersionService implements IVersionService {
	private final Context context;

	public AppVersionService(Context context) {
		this.context = context;
	}

	@Override
	public String getVersion() {
		return "1.0.34";
	}
}
