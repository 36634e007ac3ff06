package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

/**
 * Base shared data & payload for access & id token will provide basic info about a login session
 *
 * @see AccessTokenPayload#getUserId()
 */
public class BaseTokenPayload {

}
