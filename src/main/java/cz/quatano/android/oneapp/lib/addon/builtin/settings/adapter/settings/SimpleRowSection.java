/*
 * Supplies an untitled one-row settings section that shows a fixed caption and runs a given action
 * when the row is tapped. The caption and action are set at construction, so every bind shows the
 * same row.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.SingleRowViewHolder;

import rx.functions.Action0;

public class SimpleRowSection extends SectionAdapter {

    private final String mTitle;
    private final Action0 mClickAction;

    /**
     * The title is shown as given, and clickAction is invoked with no arguments on every click of
     * the row.
     */
    public SimpleRowSection(String title, Action0 clickAction) {
        mTitle = title;
        mClickAction = clickAction;
    }

    @Override
    public String getSectionTitle() {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleRowViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SingleRowViewHolder)) {
            return;
        }
        ((SingleRowViewHolder) holder).bind(mTitle, v -> mClickAction.call());
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    @Override
    public int getItemCount() {
        // There is a single row, so onBindViewHolder does not check the position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
