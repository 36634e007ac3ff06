package cz.quatano.misc.http;

import android.support.annotation.NonNull;

/**
 * The one setting that points every server address the code names somewhere else: the system
 * property {@value #PROPERTY}, a base URL such as {@code http://127.0.0.1:8080}. When it is set, a
 * named address {@code https://host/path} becomes {@code BASE/host/path}; when it is not, the
 * address is used as named.
 */
public final class ServerAddress {

  public static final String PROPERTY = "oneapp.servers";

  private ServerAddress() {
  }

  @NonNull
  public static String resolve(@NonNull String url) {
    String base = System.getProperty(PROPERTY);
    if (base == null || base.isEmpty()) {
      return url;
    }
    int scheme = url.indexOf("://");
    return base + "/" + (scheme < 0 ? url : url.substring(scheme + 3));
  }
}
