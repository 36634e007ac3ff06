package cz.quatano.android.oneapp.lib.server.skoda;

import cz.quatano.misc.http.ServerAddress;

/**
 * Addresses and client credentials of the maker's servers. Every address ends in '/' (Retrofit
 * base URLs and the appended paths rely on it) and goes through {@link ServerAddress#resolve},
 * the one setting that can point the servers elsewhere.
 */
public final class Config {

    private static final String IAS_SERVER = "https://ias.vendor.example/";
    private static final String OAUTH_SERVER = "https://identity.vendor.example/";
    private static final String CAR_TELEMETRY_SERVER = "https://cartelemetry.vendor.example/api/";
    private static final String RENDER_SERVER = "https://renderservice.vendor.example/";
    private static final String S_DRIVE_SERVER = "https://sdrive.vendor.example/";
    private static final String S_DRIVE_ER_SERVER = "https://sdrive-er.vendor.example/";

    private static final String CLIENT_ID = "oneapp-android";
    private static final String CLIENT_SECRET = "oneapp-android-client-secret";

    private Config() {
    }

    /**
     * @return base of the IAS server (SDP addon store, legacy sign-in page)
     */
    public static String getIasServer() {
        return ServerAddress.resolve(IAS_SERVER);
    }

    /**
     * @return base of the OAuth/OIDC server (authorize, token, revoke, jwks)
     */
    public static String getOauthServer() {
        return ServerAddress.resolve(OAUTH_SERVER);
    }

    public static String getCarTelemetryServer() {
        return ServerAddress.resolve(CAR_TELEMETRY_SERVER);
    }

    public static String getRenderServer() {
        return ServerAddress.resolve(RENDER_SERVER);
    }

    public static String getSDriveServer() {
        return ServerAddress.resolve(S_DRIVE_SERVER);
    }

    public static String getSDriveErServer() {
        return ServerAddress.resolve(S_DRIVE_ER_SERVER);
    }

    public static String getClientId() {
        return CLIENT_ID;
    }

    public static String getClientSecret() {
        return CLIENT_SECRET;
    }
}
