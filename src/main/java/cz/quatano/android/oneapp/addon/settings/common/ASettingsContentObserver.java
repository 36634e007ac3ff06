package cz.quatano.android.oneapp.addon.settings.common;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Classes will extended by this will observer database for changes relevant to them. Then will call loadData and
 * then they will do their own job
 */
public abstract class ASettingsContentObserver extends ContentObserver {

    public ASettingsContentObserver(Handler handler) {
        super(handler);
    }

    /**
     * Every change notification, including the observer's own, leads to a full reload through
     * loadData.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        loadData();
    }

    protected abstract void loadData();
}
