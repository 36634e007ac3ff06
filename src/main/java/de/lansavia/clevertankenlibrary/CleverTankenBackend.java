/*
 * Holds library-wide settings in static fields: debug and logging flags, a live-server override,
 * campaign and start-info switch strings, a version prefix and the API credentials. Each setter
 * only assigns a field. Other code reads the public fields directly and the credentials through
 * getters, which throw until the matching setter has run.
 */
package de.lansavia.clevertankenlibrary;

public class CleverTankenBackend {

    /**
     * These flags are public and mutable, so code can change them directly as well as through the
     * setters below.
     */
    public static boolean IS_IN_DEBUG = false;
    public static boolean IS_LOGGING_METHOD_CALLS = false;
    public static boolean IS_LOGGING_SPAM_METHODS = false;
    public static boolean FORCE_LIVE_SERVERS = false;

    /**
     * Unlike the switch strings below, this stays null until setVersionPrefix runs.
     */
    public static String VERSION_PREFIX;
    public static String CAMPAIGN_SWITCH = "";
    public static String CAMPAIGN_VERSION = "";
    public static String START_INFO_SWITCH = "";


    /**
     * Null until setApiKey or setApiSecret is called; the getters treat null as "not configured".
     */
    private static String apiKey;
    private static String apiSecret;

    public static void setDebug(boolean debug) {
        IS_IN_DEBUG = debug;
    }

    public static void setIsLoggingMethodCalls(boolean loggingMethodCalls) {
        IS_LOGGING_METHOD_CALLS = loggingMethodCalls;
    }

    public static void setIsLoggingSpamMethods(boolean loggingSpamMethods) {
        IS_LOGGING_SPAM_METHODS = loggingSpamMethods;
    }

    public static void setForceLiveServers(boolean forceLiveServers) {
        FORCE_LIVE_SERVERS = forceLiveServers;
    }

    public static void setCampaignSwitch(String campaignVersionSwitch) {
        CAMPAIGN_SWITCH = campaignVersionSwitch;
    }

    public static void setCampaignVersion(String campaignVersion) {
        CAMPAIGN_VERSION = campaignVersion;
    }

    public static void setStartInfoSwitch(String startInfoSwitch) {
        START_INFO_SWITCH = startInfoSwitch;
    }

    //should be set before any backend call is made
    public static void setApiKey(String apiKey) {
        CleverTankenBackend.apiKey = apiKey;
    }

    //should be set before any backend call is made
    public static void setApiSecret(String apiSecret) {
        CleverTankenBackend.apiSecret = apiSecret;
    }

    public static void setVersionPrefix(String prefix) {
        VERSION_PREFIX = prefix;
    }

    /**
     * Throws IllegalArgumentException rather than returning null, so a missing key fails at its
     * first use. Calling setApiKey(null) puts the getter back into that throwing state.
     */
    public static String getApiKey(){
        if (apiKey == null){
            throw new IllegalArgumentException("API Key needs to be set");
        }
        return apiKey;
    }
    /**
     * Same null check as getApiKey, applied to the secret.
     */
    public static String getApiSecret(){
        if (apiSecret == null){
            throw new IllegalArgumentException("API Secret needs to be set");
        }
        return apiSecret;
    }

}
