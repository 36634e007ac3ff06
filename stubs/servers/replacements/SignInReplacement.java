/*
 * Stand-in for the maker's OAuth 2.0 / OpenID Connect sign-in service (OAuthService, SsoOauthRequest,
 * AuthorizationManager's tokens). Sign-in itself is not rebuilt: the authorize page asks only for a
 * user name, and the same name always gives the same user id. What the app checks is real: the
 * service makes an RSA key at start, signs its access and id tokens (RS256 JWTs with a user_id
 * claim) with it and serves the public key as JWKS; it checks the client's SharedKey signature (or
 * client_secret), trades one-time codes and refresh tokens for new tokens and revokes tokens.
 * The other replacements ask it who a request's token belongs to.
 */
package replacements;

import com.google.gson.JsonObject;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignInReplacement implements HttpHandler {

    public static final String HOST = "identity.vendor.example";
    /** The registered client: the app's client id and secret. */
    static final String CLIENT_ID = "oneapp-android";
    static final String CLIENT_SECRET = "oneapp-android-client-secret";
    static final long ACCESS_TOKEN_SECONDS = 3600;

    private static final String ISSUER = "https://" + HOST + "/issuer";
    private static final RSAKey KEY = newKey();

    /** One-time authorization codes: code -> user id. */
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    /** Live refresh tokens: token -> user id. */
    private static final Map<String, String> sRefreshTokens = new ConcurrentHashMap<>();
    /** Ids (jti) of revoked access tokens. */
    private static final Set<String> sRevokedAccessTokens = ConcurrentHashMap.newKeySet();

    private static RSAKey newKey() {
        try {
            return new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user id the sign-in service gives to a user name. */
    public static String userIdOf(String userName) {
        return UUID.nameUUIDFromBytes(("user:" + userName).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The user of a request to one of the maker's services: its "Authorization-oAuth" access token
     * must be signed by this service, unexpired and not revoked.
     *
     * @return the user id, or null when the request is not authorized
     */
    static String authorizedUser(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization-oAuth");
        if (token == null) {
            return null;
        }
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(new RSASSAVerifier(KEY.toRSAPublicKey()))) {
                return null;
            }
            JWTClaimsSet claims = jwt.getJWTClaimsSet();
            if (claims.getExpirationTime() == null || claims.getExpirationTime().before(new Date())
                    || sRevokedAccessTokens.contains(claims.getJWTID())) {
                return null;
            }
            return claims.getStringClaim("user_id");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Exchanges.path(exchange, HOST);
        switch (path) {
            case "/issuer/oidc/v1/authorize":
                authorize(exchange);
                break;
            case "/issuer/oidc/v1/token":
                token(exchange);
                break;
            case "/issuer/oidc/v1/revoke":
                revoke(exchange);
                break;
            case "/issuer/oidc/v1/jwks":
                Exchanges.sendJson(exchange, 200, new JWKSet(KEY.toPublicJWK()).toString());
                break;
            default:
                Exchanges.sendEmpty(exchange, 404);
        }
    }

    /**
     * Without a user name: a page asking for it. With one: the redirect of the "code token"
     * response type, whose fragment carries the code, the state and the tokens.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.query(exchange);
        String redirectUri = query.get("redirect_uri");
        if (!CLIENT_ID.equals(query.get("client_id")) || redirectUri == null) {
            Exchanges.send(exchange, 400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String userName = query.get("username");
        if (userName == null || userName.trim().isEmpty()) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>Sign in</h1><form method=\"get\">");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                page.append("<input type=\"hidden\" name=\"").append(html(entry.getKey()))
                        .append("\" value=\"").append(html(entry.getValue())).append("\">");
            }
            page.append("<label>User name <input name=\"username\"></label><button type=\"submit\">Sign in</button></form></body></html>");
            Exchanges.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String userId = userIdOf(userName.trim());
        String code = UUID.randomUUID().toString();
        sCodes.put(code, userId);
        String fragment = "code=" + code
                + "&state=" + enc(query.get("state"))
                + "&access_token=" + accessToken(userId)
                + "&id_token=" + idToken(userId, query.get("nonce"));
        exchange.getResponseHeaders().set("Location", redirectUri + "#" + fragment);
        Exchanges.sendEmpty(exchange, 302);
    }

    private void token(HttpExchange exchange) throws IOException {
        byte[] body = Exchanges.body(exchange);
        Map<String, String> form = Exchanges.parseForm(new String(body, StandardCharsets.UTF_8));
        if (!clientAuthenticated(exchange, body, form)) {
            Exchanges.sendJson(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        String userId;
        if ("authorization_code".equals(form.get("grant_type"))) {
            String code = form.get("code");
            userId = code != null ? sCodes.remove(code) : null;
            if (!CLIENT_ID.equals(form.get("client_id"))) {
                userId = null;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            String refreshToken = form.get("refresh_token");
            // Refresh tokens rotate: the used one is spent.
            userId = refreshToken != null ? sRefreshTokens.remove(refreshToken) : null;
        } else {
            Exchanges.sendJson(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (userId == null) {
            Exchanges.sendJson(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String refreshToken = UUID.randomUUID().toString();
        sRefreshTokens.put(refreshToken, userId);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", accessToken(userId));
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        tokens.addProperty("token_type", "Bearer");
        tokens.addProperty("id_token", idToken(userId, null));
        Exchanges.sendJson(exchange, 200, tokens.toString());
    }

    /** RFC 7009: the answer is 200 whether or not the token was known. */
    private void revoke(HttpExchange exchange) throws IOException {
        byte[] body = Exchanges.body(exchange);
        Map<String, String> form = Exchanges.parseForm(new String(body, StandardCharsets.UTF_8));
        if (!clientAuthenticated(exchange, body, form)) {
            Exchanges.sendJson(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        String token = form.get("token");
        if (token != null && sRefreshTokens.remove(token) == null) {
            try {
                SignedJWT jwt = SignedJWT.parse(token);
                if (jwt.verify(new RSASSAVerifier(KEY.toRSAPublicKey()))) {
                    sRevokedAccessTokens.add(jwt.getJWTClaimsSet().getJWTID());
                }
            } catch (Exception ignore) {
                // not a token of this service
            }
        }
        Exchanges.sendEmpty(exchange, 200);
    }

    /** "Authorization: SharedKey BASE64(HMAC-SHA256(body, secret))", or the secret in the form. */
    private static boolean clientAuthenticated(HttpExchange exchange, byte[] body, Map<String, String> form) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("SharedKey ")) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(CLIENT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(body));
                return expected.equals(authorization.substring("SharedKey ".length()));
            } catch (Exception e) {
                return false;
            }
        }
        return CLIENT_SECRET.equals(form.get("client_secret"));
    }

    /** Creates an access token of the user; it can be revoked by its id. */
    public static String accessToken(String userId) {
        Date now = new Date();
        return sign(new JWTClaimsSet.Builder()
                .issuer(ISSUER)
                .subject(userId)
                .audience(CLIENT_ID)
                .claim("user_id", userId)
                .issueTime(now)
                .expirationTime(new Date(now.getTime() + ACCESS_TOKEN_SECONDS * 1000))
                .jwtID(UUID.randomUUID().toString())
                .build());
    }

    private static String idToken(String userId, String nonce) {
        Date now = new Date();
        JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder()
                .issuer(ISSUER)
                .subject(userId)
                .audience(CLIENT_ID)
                .issueTime(now)
                .expirationTime(new Date(now.getTime() + ACCESS_TOKEN_SECONDS * 1000));
        if (nonce != null) {
            claims.claim("nonce", nonce);
        }
        return sign(claims.build());
    }

    private static String sign(JWTClaimsSet claims) {
        try {
            SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(KEY.getKeyID()).build(), claims);
            jwt.sign(new RSASSASigner(KEY));
            return jwt.serialize();
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
