/*
 * Row holder with a title, a summary and a switch; bind sets the texts and the checked and enabled
 * state, and dims the whole row when it is disabled. The order inside bind matters: the old
 * listener is removed before setChecked and the new one is attached last, so restoring state never
 * reports a change.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} with simple switch with title and summary.
 */

public class SwitchTwoRowsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Alpha for the whole row when it is disabled: 0.7 means 70% opacity, against 1 when enabled.
     */
    private static final float DISABLED_ALPHA = 0.7f;

    @NonNull
    private final TextView mTitle;
    @NonNull
    private final TextView mText;
    @NonNull
    private final Switch mSwitch;

    public SwitchTwoRowsViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_switch_two_rows_item, parent, false));

        mTitle = itemView.findViewById(R.id.title);
        mText = itemView.findViewById(R.id.text);
        mSwitch = itemView.findViewById(R.id.switchovadlo);
    }

    public void bind(@NonNull String title, @NonNull String text, boolean isChecked, boolean enabled, @Nullable CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(null); // make sure don't change state by bind
        mTitle.setText(title);
        mText.setText(text);
        mSwitch.setChecked(isChecked);
        mSwitch.setEnabled(enabled);

        if (enabled) {
            itemView.setAlpha(1f);
        } else {
            itemView.setAlpha(DISABLED_ALPHA);
        }
        // Attached only after setChecked, so the new listener fires for user toggles and not for
        // the state that bind restored.
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
