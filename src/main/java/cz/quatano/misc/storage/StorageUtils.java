package cz.quatano.misc.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

/**
 * Storage locations shared by the misc helpers.
 */
public final class StorageUtils {

  private StorageUtils() {
  }

  /**
   * @param context App context
   *
   * @return The app's private cache folder
   */
  public static File getCacheDir(@NonNull Context context) {
    return context.getCacheDir();
  }
}
