/*
 * Car-mode launcher card for Sygic that enables or disables itself and sets a status line. The
 * state depends on Sygic's install, a connected MirrorLink display, that install's MirrorLink
 * support and whether the active car activity has edits disabled. Attaching, package broadcasts,
 * activity behavior changes and MirrorLink display changes all call update, which recomputes
 * everything from scratch.
 */
package cz.quatano.android.oneapp.addon.sygic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.widget.MlAppCardBase;

public class SygicAppCard extends MlAppCardBase implements CarActivity.AddonBehaviorChangeListener {

    private TextView mTitle;
    private TextView mSubText;

    /**
     * Any package event triggers update, not only Sygic's, because update rechecks the install
     * itself.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public SygicAppCard(Context context) {
        super(context);
        mBadge.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.ic_sygic);
        inflate(getContext(), R.layout.car_app_card_content_two_lines, mContent);

        mTitle = (TextView) findViewById(R.id.text);
        mTitle.setText(R.string.sygic_addon_name);

        mSubText = (TextView) findViewById(R.id.text2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // The system sends these with a "package:" URI, which a filter without the scheme misses.
        filter.addDataScheme("package");
        // Registered here and unregistered in onDetachedFromWindow. The two must stay paired,
        // since unregistering a receiver that is not registered throws.
        getContext().registerReceiver(mReceiver, filter);

        // The active activity is looked up again here and on detach rather than stored.
        CarActivity activity = getActivity();
        if (activity != null) {
            activity.addAddonBehaviorChangeListener(this);
        }

        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mReceiver);

        CarActivity activity = getActivity();
        if (activity != null) {
            activity.removeAddonBehaviorChangeListener(this);
        }
    }

    @Override
    protected void onMlDisplayChanged() {
        update();
    }

    @Nullable
    private CarActivity getActivity() {
        // Takes the active activity from the app's activity watcher. Null, or anything that is not
        // a CarActivity, gives null.
        Context context = App.getInstance().getActivityWatcher().getActiveActivity();
        return (context != null && context instanceof CarActivity) ? (CarActivity) context : null;
    }

    /**
     * Left as a no-op so outside callers cannot change the enabled state. Only update changes it,
     * through setEnabledInternal.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Ignore
    }

    @Override
    public void onDisableMibOnlyAddons(boolean disableMibOnlyAddons) {
        // Ignore
    }

    @Override
    public void onDisableEdits(boolean disableEdits) {
        update();
    }

    private boolean isEditDisabled() {
        CarActivity activity = getActivity();
        return activity != null && activity.isDisableEdit();
    }

    /**
     * An installed Sygic is enabled with no sub text, unless a MirrorLink display is connected and
     * the install lacks MirrorLink support. A missing install is disabled when MirrorLink is
     * connected or edits are disabled, checked in that order. Otherwise it stays enabled with a
     * not-installed hint.
     */
    private void update() {
        if (SygicApp.getInstance().isSygic()) {
            if (isMirrorLinkDisplayConnected() && !SygicApp.getInstance().isMlSygic()) {
                setEnabledInternal(false);
                mSubText.setText(R.string.sygic_not_support_ml);
                mSubText.setVisibility(VISIBLE);
            } else {
                setEnabledInternal(true);
                mSubText.setVisibility(GONE);
            }
        } else {
            if (isMirrorLinkDisplayConnected()) {
                setEnabledInternal(false);
                mSubText.setText(R.string.sygic_not_installed_ml);
                mSubText.setVisibility(VISIBLE);
            } else if (isEditDisabled()) {
                setEnabledInternal(false);
                mSubText.setText(R.string.sygic_not_installed_edit_disabled);
                mSubText.setVisibility(VISIBLE);
            } else {
                setEnabledInternal(true);
                mSubText.setText(R.string.sygic_not_installed);
                mSubText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Calls the parent setEnabled directly, bypassing this class's no-op override.
     */
    private void setEnabledInternal(boolean enabled) {
        super.setEnabled(enabled);
    }
}
