/*
 * Builds TLS settings from a BKS key store that ships as a raw resource. The store is used both as
 * the only trust source for server certificates and as the source of the client's own keys.
 * getSSLContext loads the store through getLocalKeyStore, wraps it in trust and key managers, and
 * the public methods attach the resulting socket factory to an HttpsURLConnection or to a new
 * OkHttpClient. Failures are printed, not rethrown, and end up as a null connection or as a client
 * with the default socket factory.
 */
package cz.quatano.misc.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.squareup.okhttp.OkHttpClient;

import cz.quatano.misc.application.Application;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SecuredClient {

  /**
   * Returns the same connection object it was given, now using the key store's socket factory, or
   * null if loading the store or building the context throws.
   */
  @Nullable
  public static HttpsURLConnection getHttpsConnection(@NonNull HttpsURLConnection conn, @RawRes int keyStoreRes, @NonNull String keyStorePassword) {

    try {
      SSLContext sslContext = getSSLContext(keyStoreRes, keyStorePassword);
      conn.setSSLSocketFactory(sslContext.getSocketFactory());
      return conn;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * The URL must use https, otherwise the cast throws and null is returned; openConnection does
   * not connect, so no network traffic happens here.
   */
  @Nullable
  public static HttpsURLConnection getHttpsConnection(@NonNull URL url, @RawRes int keyStoreRes, @NonNull String keyStorePassword) {

    try {
      HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
      return getHttpsConnection(conn, keyStoreRes, keyStorePassword);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Always returns a client, so callers cannot tell from the result whether the key store was
   * applied; on failure the client keeps OkHttp's default socket factory.
   */
  public static OkHttpClient getClient(@RawRes int keyStoreRes, @NonNull String keyStorePassword) {
    OkHttpClient client = new OkHttpClient();

    try {
      // Obtain an SSLSocketFactory
      SSLContext sslContext = getSSLContext(keyStoreRes, keyStorePassword);
      client.setSslSocketFactory(sslContext.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return client;
  }

  /**
   * The stream is closed even when load throws, for example on a wrong password; openRawResource
   * throws if the resource id is unknown.
   */
  public static KeyStore getLocalKeyStore(@RawRes int keyStoreRes, @NonNull String keyStorePassword) throws Exception {

    // Load the key store from app resources
    KeyStore localKeyStore = KeyStore.getInstance("BKS");
    InputStream in = Application.getInstance().getResources().openRawResource(keyStoreRes);
    try {
      localKeyStore.load(in, keyStorePassword.toCharArray());
    } finally {
      in.close();
    }

    return localKeyStore;
  }

  private static SSLContext getSSLContext(@RawRes int keyStoreRes, @NonNull String keyStorePassword) throws Exception {
      KeyStore localKeyStore = getLocalKeyStore(keyStoreRes, keyStorePassword);

      SSLContext sslContext = SSLContext.getInstance("SSL");


      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Trust anchors come only from the local store, so a server certificate must chain to a
      // certificate in it, and the system CAs are not consulted.
      tmf.init(localKeyStore);

      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      // The store password is also used for the private key entries, so a key protected by a
      // different password makes init fail.
      kmf.init(localKeyStore, keyStorePassword.toCharArray());

      sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
      return sslContext;
  }
}
