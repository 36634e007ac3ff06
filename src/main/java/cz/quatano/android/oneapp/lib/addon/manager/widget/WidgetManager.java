/*
 * Keeps addon widget components by component class name, split into an available and an
 * unavailable table, plus a two-way map between class names and server ids. Subclasses pick the
 * manifest entries and build one component per entry. register files each entry by availability
 * and subscribes to its changes, onAvailabilityChange moves components between the tables, and
 * unregister drops them; changes are announced by a local WIDGETS_CHANGED_ACTION broadcast.
 */
package cz.quatano.android.oneapp.lib.addon.manager.widget;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.widget.WidgetInfo;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.addon.manager.BaseManager;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Manager for handling widget components.
 *
 * @param <I> Manifest widget info
 * @param <C> Widget component
 */
public abstract class WidgetManager<I extends WidgetInfo, C extends WidgetComponent> extends BaseManager
        implements WidgetInfo.OnAvailabilityChangeListener {

    public static final String WIDGETS_CHANGED_ACTION = "cz.quatano.android.oneapp.WIDGETS_CHANGED";

    /**
     * Only this table backs the lookup and listing methods; Hashtable rejects null keys and
     * values.
     */
    private final Hashtable<String, C> mWidgetComponents = new Hashtable<>();
    /**
     * Kept so a component can move back to the available table without being rebuilt.
     */
    private final Hashtable<String, C> mUnavailableComponents = new Hashtable<>();
    private final Hashtable<String, String> mServerIdClassMap = new Hashtable<>();
    private final Hashtable<String, String> mClassServerIdMap = new Hashtable<>();

    protected abstract I[] getWidgetInfos(@NonNull final AddonManifest addonManifest);

    protected abstract C makeComponent(final I info);

    @Override
    @WorkerThread
    public boolean register(@NonNull final AddonManifest addonManifest) {
        final I[] infos = getWidgetInfos(addonManifest);
        if (infos != null) {
            for (final I info : infos) {
                // Both id maps are filled for every entry, available or not; a null server id
                // makes Hashtable throw NullPointerException.
                mServerIdClassMap.put(info.mServerId, info.getComponentClass().getName());
                mClassServerIdMap.put(info.getComponentClass().getName(), info.mServerId);

                if (info.isAvailable()) {
                    mWidgetComponents.put(info.getComponentClass().getName(), makeComponent(info));
                    // One broadcast goes out per available entry, so three available widgets send
                    // three.
                    LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext())
                            .sendBroadcast(new Intent(WIDGETS_CHANGED_ACTION));
                } else {
                    mUnavailableComponents.put(info.getComponentClass().getName(), makeComponent(info));
                }
                // The listener is added only after the component is filed, so a callback can find
                // it in a table.
                info.addOnAvailabilityChangeListener(this);
            }
        }

        return true;
    }

    @Override
    public boolean unregister(@NonNull final AddonManifest addonManifest) {
        // The id maps keep their entries, so server key lookups still answer after unregister.
        final I[] infos = getWidgetInfos(addonManifest);
        if (infos != null) {
            for (final I info : infos) {
                info.removeOnAvailabilityChangeListener(this);
                // Only a component from the available table is released and announced; one in the
                // unavailable table is just dropped below.
                final C component = mWidgetComponents.remove(info.getComponentClass().getName());
                if (component != null) {
                    component.release();
                    LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext())
                            .sendBroadcast(new Intent(WIDGETS_CHANGED_ACTION));
                }
                mUnavailableComponents.remove(info.getComponentClass().getName());
            }
        }

        return true;
    }

    /**
     * Find widget component registered by class name.
     *
     * @param widgetClass Widget class name
     * @return Widget instance or null
     */
    @Nullable
    public C findWidgetComponent(final String widgetClass) {
        // Returns null for unavailable or unregistered classes.
        return mWidgetComponents.get(widgetClass);
    }

    /**
     * Get all registered widget classes
     *
     * @return Classes
     */
    public List<String> getAllWidgetClasses() {
        // A copy, so later registrations do not change the returned list.
        return new ArrayList<>(mWidgetComponents.keySet());
    }

    /**
     * Do translate class name to server id used to identify widget at server side.
     *
     * @param widgetClass Class name to translate
     * @return Server ID
     */
    public String getServerKey(final String widgetClass) {
        return mClassServerIdMap.get(widgetClass);
    }

    /**
     * Do translate server ID to class name
     *
     * @param serverKey Server ID to translate
     * @return Widget class name
     */
    public String getClassForServerKey(final String serverKey) {
        return mServerIdClassMap.get(serverKey);
    }

    @Override
    public void onAvailabilityChange(final String componentClass, final boolean isAvailable) {
        // A class not found in the expected table changes nothing, yet the broadcast below is
        // still sent.
        if (isAvailable) {
            final C component = mUnavailableComponents.remove(componentClass);
            if (component != null) {
                mWidgetComponents.put(componentClass, component);
            }
        } else {
            final C component = mWidgetComponents.remove(componentClass);
            if (component != null) {
                component.release();
                mUnavailableComponents.put(componentClass, component);
                // The released component is kept for reuse before the class is handed to
                // UserWidgetPageUtils.releaseWidgetAsync.
                UserWidgetPageUtils.releaseWidgetAsync(App.getInstance(), componentClass);
            }
        }

        // notify listeners about state change
        LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext())
                .sendBroadcast(new Intent(WIDGETS_CHANGED_ACTION));

    }
}
