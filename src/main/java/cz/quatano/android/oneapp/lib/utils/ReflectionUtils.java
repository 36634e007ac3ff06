/*
 * Reads a non-public field or calls a non-public method by name through reflection, logging and
 * returning null on any failure.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import timber.log.Timber;

public final class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    private ReflectionUtils() {
    }

    @Nullable
    public static Integer reflectField(String fieldName, Object object) {
        try {
            // Searches only the runtime class's own declared fields; a value that is not an
            // Integer fails the cast and also yields null.
            final Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (Integer) field.get(object);
        } catch (Exception e) {
            Timber.e(e, "Exception in reflectField");
        }
        return null;
    }

    @Nullable
    public static Object reflectMethod(String methodName, Object[] params, Object object) {
        try {
            Class<?>[] cls = null;
            if (params != null) {
                cls = new Class<?>[params.length];
                for (int i = 0; i < cls.length; i++) {
                    // Parameter types come from the arguments' runtime classes, so an int
                    // parameter is looked up as Integer and must match exactly.
                    cls[i] = params[i].getClass();
                }
            }
            final Method method = object.getClass().getDeclaredMethod(methodName, cls);
            method.setAccessible(true);
            return method.invoke(object, params);
        } catch (Exception e) {
            Timber.e(e, "Exception in reflectMethod");
        }
        return null;
    }
}
