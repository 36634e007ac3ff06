/*
 * Row holder wrapping one Button; bind sets its label and click listener and replaces whatever a
 * previous bind set, which matters because RecyclerView reuses holders for other rows.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} representing simple Button with title.
 */

public class ButtonViewHolder extends RecyclerView.ViewHolder {


    private final Button mButton;

    public ButtonViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_app_button_row_item, parent, false));

        mButton = itemView.findViewById(R.id.button);
    }

    public void bind(@NonNull String title, @Nullable View.OnClickListener listener) {
        mButton.setText(title);
        // Passing null clears the listener left over from an earlier bind.
        mButton.setOnClickListener(listener);
    }
}
