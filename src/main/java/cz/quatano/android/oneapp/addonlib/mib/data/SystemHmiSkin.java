/*
 * Wraps one skin name string set at construction. Two readings match when the strings are equal.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * # system_hmi_skin = string (“”)
 */
public class SystemHmiSkin extends DataObject{
    private final String mSkin;

    public String getSkin() {
        return mSkin;
    }

    public SystemHmiSkin(String skin) {
        mSkin = skin;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        SystemHmiSkin object = (SystemHmiSkin) data;
        // TextUtils.equals counts two null skins as equal and does not throw on null.
        return TextUtils.equals(object.getSkin(), getSkin());
    }
}
