package cz.beldavik.oneapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.beldavik.oneapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "storeVanilla";
  public static final int VERSION_CODE = 1958;
  public static final String VERSION_NAME = "1.6.6";
  // Fields from product flavor: vanilla
  public static final String FLAVOR_addons = "vanilla";
  // Fields from product flavor: store
  public static final String FLAVOR_config = "store";
  public static final boolean HA_AUTOSEND = true;
  // No HockeyApp key in this build, so HockeyApp is skipped: the app's crash handler restarts the app and makes no report.
  public static final String HA_API_KEY = "";
}
