package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Common utilities for {@link Cursor}.
 */
public final class CursorUtils {

    /**
     * Value of true that is saved as integer.
     */
    public static final int TRUE_INTEGER = 1;

    /**
     * Value of false that is saved as integer.
     */
    public static final int FALSE_INTEGER = 0;


    private CursorUtils() {
        // prevent object creation
    }


    /**
     * Helper for closing Cursor and preventing race conditions.
     */
    public static void closeCursor(Cursor cursor) {
        // Already-closed or null cursors are skipped, so calling this twice is harmless.
        if (cursor != null && !cursor.isClosed()) {
            // Closing holds the cursor's own monitor. It is serialized with any other code that
            // synchronizes on the same cursor.
            synchronized (cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Custom value read from cursor at proper position and column.
     *
     * @param columnName column in database.
     * @param defaultVal default value to be used.
     * @param reader     reading method to read value.
     * @param <T>        type of value desired.
     * @return value from current cursor position and given column name.
     */
    public static <T> T getValue(Cursor cursor, String columnName, T defaultVal,
                                 ReadCursorValue<T> reader) {
        // result value
        T result = defaultVal;

        // The cursor must be non-null. A closed cursor, or one positioned before the first or
        // after the last row, gives the default without touching any data.
        if (!cursor.isClosed() && !cursor.isAfterLast() &&
                !cursor.isBeforeFirst()) {

            // valid cursor and valid column
            int columnIndex = cursor.getColumnIndex(columnName);
            // getColumnIndex returns -1 for an unknown column, and that case gives the default.
            if (columnIndex >= 0) {
                // A SQL NULL also gives the default, so readers never see null values. The default
                // itself may be null.
                if (!cursor.isNull(columnIndex)) {
                    result = reader.readValue(cursor, columnIndex);
                }
            }
        }

        return result;
    }

    /**
     * Reads integer value for given column at current position. Falls to
     * default if position or column is invalid or value is not found.
     *
     * @param cursor     where to read value.
     * @param columnName name of column to be read from.
     * @param defaultVal default value if not found.
     * @return read value or default value.
     */
    public static Integer getInteger(Cursor cursor, String columnName,
                                     Integer defaultVal) {
        // getInt is called only on a non-null value, so the result is never null unless the
        // default is.
        return getValue(cursor, columnName, defaultVal,
                new ReadCursorValue<Integer>() {
                    @Override
                    public Integer readValue(Cursor cursor, int columnIndex) {
                        return cursor.getInt(columnIndex);
                    }
                }
        );
    }

    /**
     * Reads long value for given column at current position. Falls to default
     * if position or column is invalid or value is not found.
     *
     * @param cursor     where to read value.
     * @param columnName name of column to be read from.
     * @param defaultVal default value if not found.
     * @return read value or default value.
     */
    public static Long getLong(Cursor cursor, String columnName,
                               Long defaultVal) {
        return getValue(cursor, columnName, defaultVal,
                new ReadCursorValue<Long>() {
                    @Override
                    public Long readValue(Cursor cursor, int columnIndex) {
                        return cursor.getLong(columnIndex);
                    }
                }
        );
    }

    /**
     * Reads string value for given column at current position. Falls to default
     * if position or column is invalid or value is not found.
     *
     * @param cursor     where to read value.
     * @param columnName name of column to be read from.
     * @param defaultVal default value if not found.
     * @return read value or default value.
     */
    @Nullable
    public static String getString(Cursor cursor, String columnName,
                                   String defaultVal) {
        return getValue(cursor, columnName, defaultVal,
                new ReadCursorValue<String>() {
                    @Override
                    public String readValue(Cursor cursor, int columnIndex) {
                        return cursor.getString(columnIndex);
                    }
                }
        );
    }

    /**
     * Reads double value for given column at current position. Falls to default
     * if position or column is invalid or value is not found.
     *
     * @param cursor     where to read value.
     * @param columnName name of column to be read from.
     * @param defaultVal default value if not found.
     * @return read value or default value.
     */
    public static Double getDouble(Cursor cursor, String columnName,
                                   Double defaultVal) {
        return getValue(cursor, columnName, defaultVal,
                new ReadCursorValue<Double>() {
                    @Override
                    public Double readValue(Cursor cursor, int columnIndex) {
                        return cursor.getDouble(columnIndex);
                    }
                }
        );
    }

    /**
     * Reads boolean value for given column at current position. Falls to default
     * if position or column is invalid or value is not found.
     *
     * @param cursor     where to read value.
     * @param columnName name of column to be read from.
     * @param defaultVal default value if not found.
     * @return read value or default value.
     */
    public static boolean getBoolean(Cursor cursor, String columnName,
                                     boolean defaultVal) {
        // The primitive default is boxed here. The reader always returns a non-null Boolean, so
        // unboxing on return cannot fail.
        return getValue(cursor, columnName, defaultVal,
                new ReadCursorValue<Boolean>() {
                    @Override
                    public Boolean readValue(Cursor cursor, int columnIndex) {
                        // Only exactly 1 reads as true. For example, 2 or -1 read as false.
                        return cursor.getInt(columnIndex) == TRUE_INTEGER;
                    }
                }
        );
    }

    /**
     * Parses ID from given Uri. If Uri is not valid or ID is not positive
     * number, null is returned.
     *
     * @param uri to be parsed ID from.
     * @return null if ID is not valid, {@link Long} otherwise.
     */
    @Nullable
    public static Long parseId(Uri uri) {
        if (uri != null) {
            try {
                // ContentUris.parseId throws for a last path segment that is not a number, or for
                // a URI without a path. Both cases give null.
                long id = ContentUris.parseId(uri);
                // Zero and negative IDs give null. A path ending in /5 gives 5, and one ending in
                // /0 gives null.
                if (id > 0) {
                    return id;
                }
            } catch (Exception e) {
                // returning default value
            }
        }

        return null;
    }

    //region Interface define
    /**
     * Interface for reading values from cursor. Missing columns and null
     * values are handled by
     * {@link CursorUtils#getValue(Cursor, String, Object, ReadCursorValue)},
     * which returns the default value in those cases, so implementations only
     * access the proper value data type e.g.:
     * <pre>
     *     {@code return cursor.getString(columnIndex);}
     * </pre>
     *
     * @param <T> Type of object to be retrieved.
     */
    public interface ReadCursorValue<T> {
        /**
         * Reads value from database cursor. Implement only accessor for
         * specific
         * value type.
         *
         * @param cursor      where data is available.
         * @param columnIndex index of column to be accessed.
         * @return Value that was at current position and column index.
         */
        T readValue(Cursor cursor, int columnIndex);
    }
    //endregion
}
