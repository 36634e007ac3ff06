/*
 * Holds one language string as a DataObject, and two instances are equal when those strings match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class SystemLanguage extends DataObject {

    private final String mLanguage;

    public SystemLanguage(String language) {
        mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // TextUtils.equals treats two null languages as equal, and semanticCompare is not
        // consulted. Passing any other type makes the cast throw ClassCastException.
        return TextUtils.equals(((SystemLanguage) o).getLanguage(), mLanguage);
    }

}
