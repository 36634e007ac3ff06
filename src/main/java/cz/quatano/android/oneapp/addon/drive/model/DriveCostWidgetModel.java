/*
 * Holds the widget's overall status together with five slot statuses and five costs, all starting
 * from fixed defaults.
 */
package cz.quatano.android.oneapp.addon.drive.model;

import cz.quatano.android.oneapp.addon.drive.widget.big.DriveCostsWidget;

/**
 * Model for {@link DriveCostsWidget}.
 */
public class DriveCostWidgetModel {

    public DriveCostsWidget.WidgetStatus widgetStatus       = DriveCostsWidget.WidgetStatus.INITIAL;

    /**
     * Same length as mCosts (five); the first slot starts RUNNING and the rest NOT_ASSIGNED.
     */
    public DriveCostsWidget.Status[]     mStatuses          = new DriveCostsWidget.Status[]{DriveCostsWidget.Status.RUNNING,
                                                                                            DriveCostsWidget.Status.NOT_ASSIGNED,
                                                                                            DriveCostsWidget.Status.NOT_ASSIGNED,
                                                                                            DriveCostsWidget.Status.NOT_ASSIGNED,
                                                                                            DriveCostsWidget.Status.NOT_ASSIGNED
                                                                                            };
    /**
     * All five costs start at 0 until assigned.
     */
    public float[]                       mCosts             = new float[5];
}
