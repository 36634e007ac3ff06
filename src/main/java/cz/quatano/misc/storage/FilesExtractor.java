/*
 * Copies this app's private data to a folder on external storage: the whole package directory, the
 * databases, the shared preferences, or single files. The paths are built once in the static
 * initializer from the package name, so the Application singleton has to be available before the
 * class is first used. Directory copies go through copyDirectory, which recurses into
 * subdirectories and calls copyFile to stream the bytes. Both report the outcome as a boolean
 * instead of throwing. A directory copy continues past a failed child but returns false at the
 * end.
 */
package cz.quatano.misc.storage;

import android.os.Environment;
import android.support.annotation.NonNull;

import cz.quatano.misc.application.Application;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesExtractor {

  private static final String DIR_OUTPUT;
  private static final String DIR_PREFS;
  private static final String DIR_DATABASES;
  private static final String DIR_PACKAGE;

  static {
    Application app = Application.getInstance();
    String pkg = app.getApplicationContext().getPackageName();
    // DIR_OUTPUT ends with a slash and the output subfolder helpers add another one; File
    // collapses the doubled separator.
    DIR_OUTPUT = Environment.getExternalStorageDirectory() + "/eMan/" + pkg + "/";
    // The private paths are fixed under /data/data/<package> and are not taken from the Context.
    DIR_PREFS = "/data/data/" + pkg + "/shared_prefs/";
    DIR_DATABASES = "/data/data/" + pkg + "/databases/";
    DIR_PACKAGE = "/data/data/" + pkg;
  }


  public static boolean copyPackageData() {
    return copyPackageData(getOutputDir());
  }


  public static boolean copyPackageData(@NonNull File destination) {
    // The package directory contains databases and shared_prefs too, so this copy also covers what
    // the narrower methods copy.
    return copyDirectory(getPackageDir(), destination);
  }

  public static boolean copyDatabases() {
    return copyDatabases(getOutputDatabasesDir());
  }

  public static boolean copyDatabases(@NonNull File destination) {
    return copyDirectory(getDatabaseDir(), destination);
  }

  public static boolean copySharedPreferences() {
    return copySharedPreferences(getOutputSharedPreferencesDir());
  }

  public static boolean copySharedPreferences(@NonNull File destination) {
    return copyDirectory(getPrefsDir(), destination);
  }

  public static boolean copyDirectory(@NonNull File source, @NonNull File destination) {

    // The destination is created before the source is checked. For example, copying a missing
    // databases folder leaves an empty output databases folder and returns false.
    if (!createDirectory(destination)) {
      return false;
    }

    boolean result;

    if (source.isDirectory()) {
      File[] children = source.listFiles();
      result = true;

      if (children != null) {
        for (File child : source.listFiles()) {
          File copied = new File(destination.getAbsolutePath() + File.separator + child.getName());
          boolean copyResult;

          if (child.isDirectory()) {
            copyResult = copyDirectory(child, copied);
          } else if (child.isFile()) {
            copyResult = copyFile(child, copied);
          } else {
            copyResult = true;
          }

          if (!copyResult) {
            result = false;
          }
        }
      }
    } else {
      result = false;
    }

    return result;
  }

  public static boolean copyFile(@NonNull File source) {
    return copyFile(source, new File(getOutputDir(), source.getName()));
  }

  public static boolean copyFile(@NonNull File source, @NonNull File destination) {
    // Passing the file path itself creates its parent directories along with an empty directory at
    // that path; the delete below removes that empty directory before the file is written.
    if (!createDirectory(destination)) {
      return false;
    }

    InputStream in = null;
    OutputStream out = null;
    try {
      if (!source.exists()) {
        return false;
      }

      // An existing destination is replaced, not appended to; a non-empty directory at that path
      // cannot be deleted, so the copy returns false.
      if (destination.exists() && !destination.delete()) {
        return false;
      }

      in = new FileInputStream(source);
      out = new FileOutputStream(destination);

      byte[] buffer = new byte[1024];
      int read;
      // read returns -1 at end of stream; it returns 0 only for an empty buffer, which never
      // occurs here.
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }

      // Closing explicitly lets a failure while flushing the output surface as IOException and
      // yield false; closeQuietly then repeats the close without effect.
      in.close();
      out.close();

      return true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      closeQuietly(in);
      closeQuietly(out);
    }

    return false;
  }

  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  private static boolean createDirectory(File dir) {
    boolean exists = dir.exists();
    if (!exists) {
      // mkdirs returns false if the directory appeared in the meantime, and the isDirectory check
      // still counts that as success. An existing plain file at the path also returns true.
      return dir.mkdirs() || dir.isDirectory();
    }

    return true;
  }

  private static File getOutputDir() {
    return new File(DIR_OUTPUT);
  }

  private static File getOutputDatabasesDir() {
    return new File(DIR_OUTPUT + "/databases/");
  }

  private static File getOutputSharedPreferencesDir() {
    return new File(DIR_OUTPUT + "/shared_prefs/");
  }

  private static File getPrefsDir() {
    return new File(DIR_PREFS);
  }

  private static File getDatabaseDir() {
    return new File(DIR_DATABASES);
  }

  private static File getPackageDir() {
    return new File(DIR_PACKAGE);
  }
}
