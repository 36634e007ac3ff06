/*
 * Extends Computer with a running sum and count for averaging, held as nullable Doubles. They are
 * persisted under their own keys next to the base class's data objects. Subclasses update the two
 * values in compute. Reset and clear set both back to null.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Average computer.
 *
 *
 */
public abstract class AvgComputer extends Computer {
    private static final String SP_SUM = "sum";
    private static final String SP_COUNT = "count";
    @Nullable
    protected Double mSum;
    @Nullable
    protected Double mCount;

    /**
     * Average computer.
     *
     * @param context {@link Context application context}
     * @param looper thread looper to be used
     * @param preferenceName name of {@link android.content.SharedPreferences} file that will be
     *                       used for persistence storing of computation data
     */
    public AvgComputer(
            Context context,
            Looper looper,
            String preferenceName) {
        super(context, looper, preferenceName);
    }

    @Override
    protected void onReloadPersistent(SharedPreferences prefs) {
        super.onReloadPersistent(prefs);
        mSum = PreferencesUtils.getDouble(prefs, SP_SUM);
        mCount = PreferencesUtils.getDouble(prefs, SP_COUNT);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_SUM, mSum);
        PreferencesUtils.putDouble(editor, SP_COUNT, mCount);
    }

    @Override
    protected void onReset(SharedPreferences.Editor editor) {
        // Reset must remove the keys explicitly, because the editor from Computer.reset has not
        // been cleared. Without this, a later reload would bring back the old totals.
        super.onReset(editor);
        editor.remove(SP_SUM).remove(SP_COUNT);
        mSum = mCount = null;
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        // The keys need no removal here, because Computer.clear already calls clear on the editor
        // for the whole preferences file.
        super.onClear(editor);
        mSum = mCount = null;
    }

    @Override
    protected abstract void compute(Hashtable<String, DataObject> objects, @NonNull DataObject data);
}
