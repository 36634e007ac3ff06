/*
 * Account section with one row whose title and text come from string resources; a tap on the row
 * runs the login callback passed to the constructor.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;

/**
 * Section with link to login.
 */

public class LoginSectionAdapter extends SectionAdapter {


    @NonNull
    private final Context mContext;
    /**
     * Run on each tap of the row, never at bind time.
     */
    @NonNull
    private final Runnable mOnLoginClick;

    public LoginSectionAdapter(@NonNull Context context, @NonNull Runnable onLoginClick) {
        mContext = context;
        mOnLoginClick = onLoginClick;
    }


    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.settings_account_title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The check guards the cast; with the single view type 0, onCreateViewHolder always
        // creates a TwoRowsViewHolder.
        if (holder instanceof TwoRowsViewHolder) {
            ((TwoRowsViewHolder) holder).bind(mContext.getString(R.string.login),
                    mContext.getString(R.string.settings_login_info), (v) -> mOnLoginClick.run());
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the state.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
