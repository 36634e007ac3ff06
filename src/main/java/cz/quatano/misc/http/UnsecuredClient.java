/*
 * Creates an SSL socket factory and hostname verifier that still check server certificates against
 * the platform's default trust store and host names with the platform's default verifier. Static
 * fields are initialised in declaration order: the default trust manager and verifier are captured
 * first, and the custom trust manager and verifier then delegate to them.
 * diableSSLVerificationOnHttpsSSLConnection installs both as the defaults for HttpsURLConnection,
 * while getClient applies them to a single new OkHttpClient.
 */
package cz.quatano.misc.http;

import android.support.annotation.Nullable;

import com.squareup.okhttp.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UnsecuredClient {

  /**
   * Captured before mTrustManager is built; it is null if the factory fails or reports no X509
   * manager, and then every server check throws.
   */
  private static final X509TrustManager mDefaultTrustManager = defaultTrustManager();

  private static final HostnameVerifier mDefaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  /**
   * Holds one trust manager that passes server chains to the captured default manager.
   */
  private static final TrustManager[] mTrustManager = new TrustManager[] {new X509TrustManager() {
    public void checkClientTrusted(X509Certificate[] chain,
        String authType) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] chain,
        String authType) throws CertificateException {
      // Stops the handshake with a clear CertificateException instead of a NullPointerException
      // when no default manager could be found.
      if (mDefaultTrustManager == null) {
        throw new CertificateException("No default trust manager available");
      }
      mDefaultTrustManager.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }};

  /**
   * Delegates to the verifier captured at class load, so installing mVerifier as the global
   * default afterwards does not make it call itself.
   */
  private static final HostnameVerifier mVerifier = new HostnameVerifier() {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
      return mDefaultVerifier.verify(s, sslSession);
    }
  };

  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store; the first
      // X509TrustManager it reports is returned.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Affects only HttpsURLConnection objects created after the call; if building the context
   * throws, the previous defaults stay in place.
   */
  public static void diableSSLVerificationOnHttpsSSLConnection() {
    try {
      SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, mTrustManager, new SecureRandom());

      HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      HttpsURLConnection.setDefaultHostnameVerifier(mVerifier);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null rather than a partly configured client; unlike the other methods, the exception
   * is dropped without printing.
   */
  @Nullable
  public static OkHttpClient getClient() {
    try {
      // Create an SSL Context that checks certificates against the default trust store
      final SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, mTrustManager, new SecureRandom());

      // Create an ssl socket factory with our trust manager
      final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

      // Create an OkHttpClient that uses our SSL Context
      OkHttpClient okHttpClient = new OkHttpClient();
      okHttpClient.setSslSocketFactory(sslSocketFactory);
      // Host names are checked by the captured platform verifier, not by OkHttp's own verifier.
      okHttpClient.setHostnameVerifier(mVerifier);


      return okHttpClient;
    } catch (Exception e) {
      return null;
    }
  }
}
