/*
 * Holds the rows of the browsed level and builds one label-and-icon row per item. setItems
 * replaces the whole list and notifies the views, so callers pass the complete level each time.
 * getView reuses recycled rows and picks the icon in a fixed order: bitmap, drawable resource, URI
 * loaded by Picasso, then a folder or play fallback.
 */
package com.solrafen.mlmediaplayer.ui.navigator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the browsed level of a provider's tree: a row with an icon and a label each.
 */
public class NavigatorListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * setItems copies the caller's entries into this list, so later changes to the caller's list
     * stay hidden until the next setItems.
     */
    private final List<MediaItemViewInterface> mItems = new ArrayList<>();

    public NavigatorListAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<? extends MediaItemViewInterface> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MediaItemViewInterface getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and do not stay stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_navigator_media, parent, false);
        MediaItemViewInterface item = getItem(position);

        ((TextView) row.findViewById(R.id.item_label)).setText(item.getDisplayLabel());

        ImageView icon = (ImageView) row.findViewById(R.id.item_icon);
        // A recycled row may still have a Picasso load pending for its earlier item; cancelling
        // keeps that image from landing on the new item.
        Picasso.with(mContext).cancelRequest(icon);
        // For example, an item with both a bitmap and a URI shows the bitmap and starts no load.
        if (item.getDisplayIconBitmap() != null) {
            icon.setImageBitmap(item.getDisplayIconBitmap());
        } else if (item.getDisplayIconDrawable() != null) {
            icon.setImageResource(item.getDisplayIconDrawable());
        } else if (item.getDisplayIconUri() != null) {
            Picasso.with(mContext).load(item.getDisplayIconUri()).into(icon);
        } else {
            // Items without an icon show whether they open a folder or play.
            icon.setImageResource(item.isBrowsable() ? R.drawable.ic_folder_media : R.drawable.ic_play_media);
        }
        return row;
    }
}
