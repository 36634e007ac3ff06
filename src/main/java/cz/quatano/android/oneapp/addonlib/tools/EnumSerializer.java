package cz.quatano.android.oneapp.addonlib.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;
import java.util.Locale;

/**
 * Simple helper class serialize enums
 */
public class EnumSerializer
{
    /**
     * Matching ignores case and every non-alphanumeric character, so "in_progress", "In-Progress"
     * and "INPROGRESS" all match IN_PROGRESS. Null, empty or unmatched input returns defaultValue.
     */
    public static <E extends Enum<E>> E parseEnum(@NonNull final Class<E> enumType,
                                                  final @Nullable E defaultValue,
                                                  final @Nullable String enumValue)
    {
        if(null == enumValue || enumValue.isEmpty())
        {
            return defaultValue;
        }

        final String safeValue = getSafeValue(enumValue);

        // If two constants reduce to the same key, such as A_B and AB, the first declared one
        // wins.
        for(E value : EnumSet.allOf(enumType))
        {
            final String safeName = getSafeValue(value.name());

            if(safeName.equals(safeValue))
            {
                return value;
            }
        }

        return defaultValue;
    }

    /**
     * Remove any unwanted characters
     *
     * @param value to clear
     * @return current value containing only desired characters
     */
    private static String getSafeValue(String value)
    {
        return value.toLowerCase(Locale.ROOT).replaceAll(getRegex(), "");
    }

    /**
     * Get regex for allowed characters
     *
     * @return regex to check for allowed characters
     */
    private static String getRegex()
    {
        // Remove every character from value, that isn't allowed
        return "[^A-Za-z0-9]";
    }

}
