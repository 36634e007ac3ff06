package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Class containing useful various methods.
 *
 */
public final class MiscUtils {

    /**
     * Private utility class constructor.
     */
    private MiscUtils() {}

    /**
     * Method for closing an {@link Closeable} silently without a need for explicit try/catch block.
     * @param closeable The {@link Closeable} to close, may be <code>null</code>.
     */
    public static void closeStream(@Nullable final Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions still propagate.
                closeable.close();
            } catch (IOException e) {
                // silently
            }
        }
    }

    /**
     * Deletes recursively the input file (file of directory).
     *
     * @param file              The file to delete, may be <code>null</code>.
     * @param dontDeleteParent  If <code>true</code> then this method does not delete the input file itself but only deletes contents of a direcotry.
     * @return                  <code>true</code> when files were deleted successfully, <code>false</code> otherwise (e.g. failed to delete some file).
     */
    public static boolean deleteFileRecursively(final File file, final boolean dontDeleteParent) {
        // A null or nonexistent file counts as deleted and returns true.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                // listFiles() returns null on an I/O error; the loop is then skipped and deleting
                // a non-empty directory fails.
                if (files != null) {
                    for (final File f : files) {
                        // Stops at the first failure, leaving the remaining entries in place;
                        // children are always deleted themselves.
                        if (!deleteFileRecursively(f, false)) {
                            return false;
                        }
                    }
                }
            }
            return dontDeleteParent || file.delete();
        }
        return true;
    }

    /**
     * Checks whether is there an activity to handle the given {@link Intent}.
     * @param context   Context needed to access the package manager
     * @param intent    Intent which should be checked
     * @return          <code>true</code> when there exists a handler for the given intent, <code>false</code> otherwise
     *                  or when <code>context</code> or <code>intent</code> is null
     */
    public static boolean isActivityIntentAvailable(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Flags 0 returns every matching activity, not only those in the default category.
        final List<ResolveInfo> list = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * Converts an array type of {@link Object} into another type of {@link Object} and casts it to the passed array parameter.
     * @param sourceArray       The original array
     * @param finalArrayClass   The target array class type
     * @param <T>               Must be same or child-class of {@link Object}
     * @return                  The casted array or <code>null</code> when <code>sourceArray</code> is <code>null</code>
     */
    @Nullable
    public static <T> T[] castArray(@Nullable final Object[] sourceArray, final Class<T[]> finalArrayClass) {
        if (sourceArray == null) {
            return null;
        } else if (finalArrayClass.isAssignableFrom(sourceArray.getClass())) {
            // Returns the same instance without copying when the runtime type already fits.
            return (T[]) sourceArray;
        } else {
            // Throws ArrayStoreException if an element is not an instance of the target component
            // type.
            return Arrays.copyOf(sourceArray, sourceArray.length, finalArrayClass);
        }
    }
}
