/*
 * Shows one launcher page as a grid of provider tiles. The fragment keeps its own list of
 * providers, filled by setProviders, and an inner BaseAdapter hands that list to the GridView.
 * Each tile is built fresh by getViewFromProviderView: initializeViews fills and styles it
 * according to the provider's concrete subtype, and an active provider that cannot connect is then
 * greyed out and disabled. Both setProviders and update only make the adapter re-render from the
 * current list. A click listener may be given before or after the grid exists and is applied
 * whenever the grid is present.
 */
package com.solrafen.mlmediaplayer.ui.launcher;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewEmpty;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewInactive;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewToDownload;
import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic fragment to be shown as launcher page main content.
 */

public class GridFragment extends BaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

	/**
	 * Owned by the fragment: setProviders copies the caller's elements into it, so later changes
	 * to the caller's list do not reach the grid until setProviders is called again.
	 */
	private List<ProviderView> mProviderViews = new ArrayList<>();
	private GridView mGridLayout;
    /**
     * Kept so that a listener set before onCreateView can still be attached once the GridView is
     * inflated.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Created together with the fragment, so setProviders can notify it even before any view
     * exists.
     */
    ViewAdapter mAdapter = new ViewAdapter();


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshes the adapter once the grid is attached, so providers given before the view was
        // created are drawn.
        updateUI();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a GridView, or this cast throws ClassCastException.
		mGridLayout = (GridView) inflater.inflate(R.layout.c4_fragment_launcher_page, container, false);
		mGridLayout.setAdapter(mAdapter);

        // The listener may not have been set yet; setOnItemClickListener covers the later case.
        if (mOnItemClickListener != null) {
            mGridLayout.setOnItemClickListener(mOnItemClickListener);
        }

        return mGridLayout;
	}

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    private void updateUI() {
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public <D> void update(D data) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Works in either order relative to onCreateView: the listener is stored, and it is applied at
     * once only if the grid already exists.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mGridLayout != null)
            mGridLayout.setOnItemClickListener(mOnItemClickListener);
    }

    public void setProviders(List<ProviderView> providers) {
        mProviderViews.clear();
        mProviderViews.addAll(providers);
        updateUI();
    }

    /**
     * Positions index the fragment's provider list directly, so the count and the items always
     * follow the current contents of that list.
     */
    class ViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProviderViews.size();
        }

        @Override
        public Object getItem(int i) {
            return mProviderViews.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0, so ids cannot tell tiles apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view passed in is not reused; each call inflates and fills a new tile.
            return getViewFromProviderView((ProviderView)getItem(i));
        }
    }

    /**
     * Holds the tile's child views after one lookup; createViewHolder stores it as the tile's tag.
     */
    private class ViewHolder {
        public ImageView appIcon;
        public ImageView appIconBackground;
        public ImageView appIconAdditional;
        public ImageView appIconInactivityMark;
        public TextView appName;
    }

    public View getViewFromProviderView(ProviderView providerView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rowView = inflater.inflate(R.layout.c4_gridview_app, null);

        final ViewHolder vh = createViewHolder(rowView);
        initializeViews(vh, providerView);

        // Runs after initializeViews, which gave an active provider the active style; a provider
        // that cannot connect is switched to the inactive style, disabled and has its click
        // listener removed.
        if (providerView instanceof ProviderViewActive) {
            ProviderViewActive activeProvider = (ProviderViewActive) providerView;
            if (!activeProvider.canConnect()) {
                setInactiveStyle(vh);
                rowView.setEnabled(false);
                rowView.setOnClickListener(null);
            }
        }

        return rowView;
    }

    /**
     * Greys a tile out: the label becomes semi-transparent white (0x88 alpha), a saturation of 0
     * drains the icon's color, the icon drops to 40% opacity, and a circle tinted faint white
     * (0x22 alpha) is shown over it as the inactivity mark.
     */
    private void setInactiveStyle(final ViewHolder vh) {
        vh.appName.setTextColor(0x88FFFFFF);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);  //value of 0 maps the color to gray-scale
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        vh.appIcon.setColorFilter(filter);
        vh.appIcon.setAlpha(0.4f);
        // mutate() gives this tile its own drawable state, so the tint does not spread to other
        // uses of the same background resource.
        Drawable circleInactiveDrawable = getActivity().getResources().getDrawable(R.drawable.c4_launcher_icon_background, null).mutate();
        circleInactiveDrawable.setTint(0x22FFFFFF);
        vh.appIconInactivityMark.setImageDrawable(circleInactiveDrawable);
        vh.appIconInactivityMark.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the grey look: full white label, original colors, full opacity, and the mark hidden
     * with INVISIBLE, which keeps its space in the layout.
     */
    private void setActiveStyle(final ViewHolder vh) {
        vh.appName.setTextColor(0xFFFFFFFF);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);  //value of 1 keeps the original colors
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        vh.appIcon.setColorFilter(filter);
        vh.appIcon.setAlpha(1.0f);
        vh.appIconInactivityMark.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses the content by the provider's subtype: active providers show their own icon and no
     * badge; inactive ones get a USB-plug badge; providers to download load their icon from a URL
     * and get a download badge; empty ones keep their own icon. All but active receive the
     * inactive style, and each tints the background circle with the provider's dark primary color.
     * Any other subtype gets only its label.
     */
    private void initializeViews(final ViewHolder vh, ProviderView provider) {
        vh.appName.setText(provider.getLabel());

        if (provider instanceof ProviderViewActive) {
            ProviderViewActive activeProvider = (ProviderViewActive)provider;
            vh.appIcon.setImageDrawable(activeProvider.getIconDrawable());
            setActiveStyle(vh);

            // mutate() is needed so each tile can tint the shared background resource with its own
            // color.
            Drawable circle = getActivity().getResources().getDrawable(R.drawable.c4_launcher_icon_background, null).mutate();
            circle.setTint(activeProvider.getColorPrimaryDark());
            vh.appIconBackground.setImageDrawable(circle);
            vh.appIconAdditional.setVisibility(View.INVISIBLE);
        } else if (provider instanceof ProviderViewInactive) {
            ProviderViewInactive inactiveProvider = (ProviderViewInactive)provider;
            vh.appIcon.setImageDrawable(inactiveProvider.getIconDrawable());

            // Picasso loads the badge asynchronously, so it may appear after the tile has been
            // returned.
            Picasso.with(getActivity())
                    .load(R.drawable.ic_usb_plug)
                    .into(vh.appIconAdditional);
            setInactiveStyle(vh);

            Drawable circle = getActivity().getResources().getDrawable(R.drawable.c4_launcher_icon_background, null).mutate();
            circle.setTint(inactiveProvider.getColorPrimaryDark());
            vh.appIconBackground.setImageDrawable(circle);
            vh.appIconAdditional.setVisibility(View.VISIBLE);
        } else if (provider instanceof ProviderViewToDownload) {
            ProviderViewToDownload upsellProvider = (ProviderViewToDownload)provider;
            // The icon arrives asynchronously from the provider's URL, while the inactive style
            // below is applied to the ImageView at once.
            Picasso.with(getActivity())
                    .load(upsellProvider.getIconURL().toString())
                    .into(vh.appIcon);

            Picasso.with(getActivity())
                    .load(R.drawable.ic_download)
                    .into(vh.appIconAdditional);
            setInactiveStyle(vh);

            Drawable circle = getActivity().getResources().getDrawable(R.drawable.c4_launcher_icon_background, null).mutate();
            circle.setTint(upsellProvider.getColorPrimaryDark());
            vh.appIconBackground.setImageDrawable(circle);
            vh.appIconAdditional.setVisibility(View.VISIBLE);
        } else if (provider instanceof ProviderViewEmpty) {
            ProviderViewEmpty emptyProvider = (ProviderViewEmpty)provider;
            vh.appIcon.setImageDrawable(emptyProvider.getIconDrawable());
            setInactiveStyle(vh);

            Drawable circle = getActivity().getResources().getDrawable(R.drawable.c4_launcher_icon_background, null).mutate();
            circle.setTint(emptyProvider.getColorPrimaryDark());
            vh.appIconBackground.setImageDrawable(circle);
            vh.appIconAdditional.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks each child up by id; the casts hold only while the tile layout keeps these ids on
     * ImageViews and a TextView.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder vh = new ViewHolder();
        vh.appIconInactivityMark = (ImageView) v.findViewById(R.id.app_icon_inactivity_mark);
        vh.appIcon = (ImageView) v.findViewById(R.id.app_icon);
        vh.appIconBackground = (ImageView) v.findViewById(R.id.app_icon_background);
        vh.appIconAdditional = (ImageView) v.findViewById(R.id.app_icon_additional);
        vh.appName = (TextView) v.findViewById(R.id.app_name);
        v.setTag(vh);
        return vh;
    }
}
