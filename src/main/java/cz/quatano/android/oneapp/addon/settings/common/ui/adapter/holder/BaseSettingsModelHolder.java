/*
 * Abstract RecyclerView view holder for one ASettingsModel subtype, shaped like
 * BaseSettingsItemHolder. Subclasses write the given model into the wrapped item view in bindView.
 */
package cz.quatano.android.oneapp.addon.settings.common.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;

/**
 * Base class for all holders
 */
public abstract class BaseSettingsModelHolder<T extends ASettingsModel> extends RecyclerView.ViewHolder {

    public BaseSettingsModelHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T item);
}
