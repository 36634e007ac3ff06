/*
 * Row that only inflates the divider layout and binds nothing.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;

public class DividerHolder extends BaseHolder {

    public DividerHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_divider, parent, false));
    }

}
