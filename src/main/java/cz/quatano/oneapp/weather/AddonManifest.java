/*
 * Declares the weather add-on to the add-on library: the Application subclass to create, one
 * car-mode screen, one small and one big widget, one sync job, the database provider component and
 * the add-on id. Each getter builds a new array on every call.
 */
package cz.quatano.oneapp.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.car.screen.overview.ScreenOverview;
import cz.quatano.oneapp.weather.car.view.WeatherAppCard;
import cz.quatano.oneapp.weather.sync.WeatherSyncJob;
import cz.quatano.oneapp.weather.widget.WeatherBigWidget;
import cz.quatano.oneapp.weather.widget.WeatherSmallWidget;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

  @Override
  @NonNull
  protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
    // Application here resolves to this package's weather Application, not the one in the misc
    // package that shares its simple name.
    return new Application(context, helper, this);
  }

  @Nullable
  @Override
  public CarModeScreenInfo[] getCarModeScreens() {
    // The lambda builds the card view from the container's context each time it is called, instead
    // of holding on to a view or a context.
    return new CarModeScreenInfo[]{
        new CarModeScreenInfo(ScreenOverview.class, R.string.weather, R.drawable.ic_weather,
            false, false, new String[]{Intent.ACTION_MAIN}, 40,
            (inflater, container) -> new WeatherAppCard(container.getContext())),
    };
  }

  @Nullable
  @Override
  public SmallWidgetInfo[] getSmallWidgets() {
    return new SmallWidgetInfo[] {
        new SmallWidgetInfo(WeatherSmallWidget.class, "weather-small", R.string.weather)
    };
  }

  @Nullable
  @Override
  public BigWidgetInfo[] getBigWidgets() {
    return new BigWidgetInfo[] {
        new BigWidgetInfo(WeatherBigWidget.class, "weather-big", R.string.weather)
    };
  }

  @Override
  public Class<? extends SyncJob>[] getSyncJobs() {
    // A raw Class array is used because Java cannot create a generic array of Class<? extends
    // SyncJob>; the conversion is unchecked.
    return new Class[] {
        WeatherSyncJob.class
    };
  }

  @Nullable
  @Override
  public ComponentName[] getAddonComponents(Context context) {
    // The ComponentName takes its package from the given context, so the provider is resolved in
    // whichever package that context belongs to.
    return new ComponentName[]{
        new ComponentName(context, DbProvider.class)
    };
  }

  @Override
  public String getAddonId() {
    return "cz.quatano.android.oneapp.lib.addon.builtin.weather";
  }
}
