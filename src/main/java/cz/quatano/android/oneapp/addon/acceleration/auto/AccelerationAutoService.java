package cz.quatano.android.oneapp.addon.acceleration.auto;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

/**
 * Acceleration-specific Auto module service used for activity creation.
 *
 */
public class AccelerationAutoService extends CarActivityService
{
	/**
	 * The car host asks this service which CarActivity to launch.
	 */
	@Override
	public Class<? extends CarActivity> getCarActivity()
	{
		return AccelerationAutoActivity.class;
	}
}
