/*
 * Turns a blinkingState reading into a BlinkingState add-on value, paired with its class in the
 * class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.BlinkingState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.IndicatorState;
import cz.sellania.mibcm.data.mib.blinkingState;

/**
 * BlinkingStateListener listener
 */
public class BlinkingStateListener extends MibDataListener<blinkingState> {

    /**
     * Constructor
     */
    public BlinkingStateListener() {
        super(blinkingState.class);
    }

    /**
     * The raw state goes through IndicatorState.parseState only when present; a null state yields
     * no pair.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull blinkingState code) {
        if (code.getblinkingState() != null)
            return new Pair<>(BlinkingState.class, new BlinkingState(IndicatorState.parseState(code.getblinkingState())));
        return null;
    }
}
