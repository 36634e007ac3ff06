package cz.beldavik.oneapp.clevertanken;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.beldavik.oneapp.clevertanken";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  public static final String CAMPAIGN_VERSION = "1";
  public static final String API_KEY = "YOUR_CLEVERTANKEN_API_KEY";
  public static final String API_SECRET = "YOUR_CLEVERTANKEN_API_SECRET";
  public static final String CAMPAIGN_SWITCH = "0";
  public static final boolean FORCE_USE_LIVE_SERVER = true;
  public static final boolean LOG_SPAM_METHODS = false;
  public static final boolean LOG_METHOD_CALLS = false;
}
