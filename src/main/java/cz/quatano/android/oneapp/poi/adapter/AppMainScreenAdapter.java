/*
 * Feeds a RecyclerView from a list in which null entries become divider rows and non-null entries
 * become icon-and-title rows that report clicks to a listener. getItemViewType picks the row type
 * from whether the entry is null. onCreateViewHolder then builds either a static divider holder or
 * an inflated item holder. onBindViewHolder fills in item holders only.
 */
package cz.quatano.android.oneapp.poi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.StaticViewHolder;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.screen.app.AppMainScreen;
import cz.quatano.android.oneapp.poi.viewholder.AppPoiViewHolder;

import java.util.List;

public class AppMainScreenAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;

    LayoutInflater layoutInflater;
    List<AppMainScreenModel> modelList;
    AppMainScreen.OnItemClickListener listener;

    public AppMainScreenAdapter(Context context, AppMainScreen.OnItemClickListener listener,
            List<AppMainScreenModel> modelList) {
        layoutInflater = LayoutInflater.from(context);
        this.modelList = modelList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type other than TYPE_ITEM gets the divider layout, and getItemViewType only
        // ever returns the two defined types.
        if (viewType != TYPE_ITEM) {
            return new StaticViewHolder(parent, R.layout.poi_app_item_divider);
        }
        View view = layoutInflater.inflate(R.layout.poi_app_screen_recycler_item, parent, false);
        return new AppPoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Divider holders have nothing to bind, so this check skips them.
        if (holder instanceof AppPoiViewHolder) {
            final AppMainScreenModel model = modelList.get(position);
            // A null entry is a divider, so there is no icon or title to set.
            if (model != null) {
                final AppPoiViewHolder poiHolder = (AppPoiViewHolder) holder;
                poiHolder.imageIcon.setImageResource(model.iconResid);
                poiHolder.titleTxtView.setText(model.titleResid);
                // The click reports the position captured when the row was bound, along with that
                // row's model.
                poiHolder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClicked(position, model);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [A, null, B] yields item, divider, item.
        return modelList.get(position) == null ? TYPE_DIVIDER : TYPE_ITEM;
    }


}
