package cz.quatano.android.oneapp.addonlib.tools.utils;

import java.util.Arrays;

/**
 * Common utils for working with {@link java.util.Arrays}.
 */
public final class ArrayUtils {

    private ArrayUtils() {
        // prevent object creation
    }

    /**
     * Adds all passed arrays into one.
     *
     * @param arrays multiple same-typed.
     * @param <T>    Any type of object.
     * @return one array containing all elements of passed arrays or null if no given array.
     */
    public static <T> T[] concatArrays(T[]... arrays) {
        // No arrays, or a null varargs array, gives null rather than an empty array.
        if (arrays != null && arrays.length > 0) {
            // total length of single array
            int concatenatedLength = 0;
            // Each inner array must be non-null, or reading its length throws.
            for (T[] array : arrays) {
                concatenatedLength += array.length;
            }

            // create new array
            T[] concatenated = Arrays.copyOf(arrays[0], concatenatedLength);
            // For [a,b] and [c], the copy is [a,b,null] and writing starts at index 2.
            int currentLength = arrays[0].length;

            // add elements from subsequent arrays
            for (int i = 1; i < arrays.length; i++) {
                System.arraycopy(arrays[i], 0, concatenated, currentLength, arrays[i].length);
                currentLength += arrays[i].length;
            }

            return concatenated;
        }
        return null;
    }
}
