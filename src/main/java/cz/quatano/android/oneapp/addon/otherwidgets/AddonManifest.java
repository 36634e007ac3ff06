/*
 * Describes the addon to the host framework: its id, the Application object created for it, and
 * the small and big widgets it offers, each given as widget class, string key and name resource.
 * It declares no extra components and no car-mode screens, returning null for both.
 */
package cz.quatano.android.oneapp.addon.otherwidgets;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.otherwidgets.widgets.BatteryBigWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.BatterySmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.ClockWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.FuelLevelSmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.FuelLevelWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.GameSmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.TurboPressureWidget;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.lib.R;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    @Override
    public String getAddonId() {
        // The id is the same string as this class's package name.
        return "cz.quatano.android.oneapp.addon.otherwidgets";
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // The manifest passes itself in, so the created Application is tied to this manifest.
        return new Application(context, helper, this);
    }

    @Nullable
    @Override
    public SmallWidgetInfo[] getSmallWidgets() {
        // Three small widgets; the keys are distinct, while the battery and fuel widgets reuse the
        // same name resources as their big counterparts.
        return new SmallWidgetInfo[]{
                new SmallWidgetInfo(BatterySmallWidget.class, "battery-small", R.string.other_widget_battery),
                new SmallWidgetInfo(FuelLevelSmallWidget.class, "fuel-level-small", R.string.other_fuel_widget_name),
                new SmallWidgetInfo(GameSmallWidget.class, "gamification-mileage-points-small", R.string.game_small_widget_name)
        };
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        // Four big widgets; the fuel widget's key reads fluid-level-big although its name resource
        // is the fuel widget name.
        return new BigWidgetInfo[]{
                new BigWidgetInfo(TurboPressureWidget.class, "turbo-pressure-big", R.string.other_turbo_widget_name),
                new BigWidgetInfo(FuelLevelWidget.class, "fluid-level-big", R.string.other_fuel_widget_name),
                new BigWidgetInfo(ClockWidget.class, "clock-big", R.string.other_clock_widget_name),
                new BigWidgetInfo(BatteryBigWidget.class, "battery-big", R.string.other_widget_battery)
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // Null is allowed by the annotation and stands for no extra components.
        return null;
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        return null;
    }
}
