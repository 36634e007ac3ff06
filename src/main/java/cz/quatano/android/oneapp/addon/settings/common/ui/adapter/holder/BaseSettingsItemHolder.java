/*
 * Abstract RecyclerView view holder for one ASettingsModel subtype. Subclasses implement bindView
 * to fill the item view from a model of that type.
 */
package cz.quatano.android.oneapp.addon.settings.common.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;

/**
 * Base class for Holders
 */
public abstract class BaseSettingsItemHolder<T extends ASettingsModel> extends RecyclerView.ViewHolder {

    public BaseSettingsItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T item);
}
