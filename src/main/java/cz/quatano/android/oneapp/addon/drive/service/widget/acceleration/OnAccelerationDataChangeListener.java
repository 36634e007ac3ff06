/*
 * Callback pair through which AccelerationWidgetService passes each raw longitudinal and lateral
 * acceleration update to listeners registered via its binder.
 */
package cz.quatano.android.oneapp.addon.drive.service.widget.acceleration;

import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;

public interface OnAccelerationDataChangeListener {

    void onLongitudinalAcceleration(LongitudinalAcceleration object);

    void onLateralAccelerationChange(LateralAcceleration object);
}
