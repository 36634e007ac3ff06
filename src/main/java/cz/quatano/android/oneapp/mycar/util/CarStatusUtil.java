/*
 * Builds the model for the service gauge from the distance and days left until service. The range
 * runs from 0 to a limit that depends on the units: 30000 for metric, otherwise 20000 miles
 * converted to km and rounded. The error flag is set by either service_ago state, a distance under
 * 5000, or fewer than 90 days. Distance states noData and not_calculated give the empty model.
 */
package cz.quatano.android.oneapp.mycar.util;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.model.CarGaugeModel;

public class CarStatusUtil
{
    public static final int MAX_SERVICE_CHECK_30_km = 30000;
    /**
     * Set once in the static block. If the conversion throws, it falls back to the metric maximum.
     */
    private static int MAX_SERVICE_CHECK_20_mi;
    private static final int MIN_SERVICE_CHECK      = 0;

    static
    {
        try
        {
            MAX_SERVICE_CHECK_20_mi = (int) Math.round(DistanceUnit.convert(20000, DistanceUnit.mi, DistanceUnit.km));
        }
        catch (Exception e)
        {
            MAX_SERVICE_CHECK_20_mi = MAX_SERVICE_CHECK_30_km;
        }
    }

    public static CarGaugeModel createCarGaugeModel(Double distanceToService, DistanceState state, Double daysToService,
            TimeState timeState)
    {
        // For example, a distance of 4200 with 120 days and neither state service_ago gives an
        // error, because 4200 < 5000. 6000 with 120 days gives no error.
        boolean gaugeError = timeState == TimeState.service_ago || state == DistanceState.service_ago;
        Double serviceCurrentValue;
        if (distanceToService != null)
        {
            serviceCurrentValue = distanceToService;
            if (serviceCurrentValue < 5000.0)
            {
                gaugeError = true;
            }
        }
        else
            serviceCurrentValue = -0.1;

        // Fewer than 90 days left flags an error, so 89.9 is an error and 90 is not.
        if (daysToService != null && daysToService < 90.0)
        {
            gaugeError = true;
        }

        // Only the distance state is switched on. The time state affects only the error flag.
        // state must be non-null, because switching on a null enum throws NullPointerException.
        switch (state)
        {
            case service_ago:
                serviceCurrentValue = -0.1;
                break;
            case noData:
            case not_calculated:
                // The empty model is returned even when a distance and days were given.
                return createEmptyGaugeModel();
        }

        // The double value is narrowed to float for the model.
        return new CarGaugeModel(MIN_SERVICE_CHECK, getMaxServiceCheck(getAppUnitsEnum()),
            serviceCurrentValue.floatValue(), getAppUnitsEnum(), gaugeError);
    }

    /**
     * Creates a model with no value, flagged as error.
     */
    public static CarGaugeModel createEmptyGaugeModel()
    {
        return new CarGaugeModel(MIN_SERVICE_CHECK, getMaxServiceCheck(getAppUnitsEnum()), MIN_SERVICE_CHECK, getAppUnitsEnum(), true);
    }

    public static int getMaxServiceCheck(AppUnitEnum unitEnum)
    {
        // Any unit other than METRIC, including null, gets the mile-based maximum.
        if (unitEnum == AppUnitEnum.METRIC)
        {
            return MAX_SERVICE_CHECK_30_km;
        }
        return MAX_SERVICE_CHECK_20_mi;
    }

    public static AppUnitEnum getAppUnitsEnum()
    {
        return Application.getInstance().getUnits();
    }

}
