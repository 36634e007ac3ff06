/*
 * Binds an AddressItem to a row with main, secondary and caption texts. The holder registers
 * itself as the item's listener, so a later onAddressLoaded call refreshes the two main texts.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.logbook.app.model.AddressItem;
import cz.quatano.android.oneapp.lib.R;

public class AddressItemViewHolder extends cz.quatano.android.oneapp.addon.drive.holder.BaseHolder<AddressItem> implements AddressItem.OnAddressLoadedListener {

    private TextView mMainText;
    private TextView mSecondaryText;
    private TextView mCaption;
    private AddressItem mItem;

    public AddressItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_two_text, parent, false));
        mMainText = (TextView) itemView.findViewById(R.id.txt_main);
        mSecondaryText = (TextView) itemView.findViewById(R.id.txt_secondary);
        mCaption = (TextView) itemView.findViewById(R.id.txt_caption);
    }

    @Override
    public void bind(AddressItem adapterItem) {
        mItem = adapterItem;
        // Re-registering on every bind means the item currently shown calls back into this holder.
        adapterItem.setListener(this);
        updateUi(adapterItem);

        // A null caption hides the view entirely (GONE), so the row does not keep its space.
        if (adapterItem.mCaption == null) {
            mCaption.setVisibility(View.GONE);
        } else {
            mCaption.setVisibility(View.VISIBLE);
            mCaption.setText(adapterItem.mCaption);
        }
    }

    private void updateUi(AddressItem adapterItem) {
        mMainText.setText(adapterItem.mMainText);
        mSecondaryText.setText(adapterItem.mSecondaryText);
    }

    @Override
    public void onAddressLoaded(AddressItem adapterItem) {
        // A recycled holder can still be the listener of the item it showed before. This identity
        // check ignores callbacks from any item other than the one currently bound.
        if (adapterItem != mItem) {
            return;
        }
        updateUi(adapterItem);
    }
}
