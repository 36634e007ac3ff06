/*
 * Builds the MirrorLink toolbar: inflates its layout into this LinearLayout, shows or hides its
 * buttons according to the tag of the fragment on screen, and passes every button click on to the
 * listeners registered with it. ViewHolder looks up each child view once and keeps it in a map by
 * resource id, which getViewById later reads. Callers drive it by calling setupForFragment
 * whenever the visible fragment changes, and setActiveFilter, setSpritsorteText and
 * getGpsToggleButton to reflect app state in it. The setup methods only change visibility,
 * background and separator, so whatever a tag does not match leaves the previous layout in place.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.fragments.DetailFragment;
import cz.beldavik.oneapp.clevertanken.ct.fragments.MapFragment;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.fragments.MirrorLinkSettingsFragment;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.DetailTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.FavoritesTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.MapTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.TankstellenTab;

import de.lansavia.clevertankenlibrary.models.Filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("WeakerAccess")
public class Toolbar extends LinearLayout implements View.OnClickListener {

    /**
     * A copy-on-write list lets a listener add or remove itself, or another listener, while
     * onClick is looping over the list without causing a ConcurrentModificationException.
     */
    private List<OnClickListener> mListener = new CopyOnWriteArrayList<>();
    private ViewHolder mViews;

    public Toolbar(Context context) {
        super(context);
        init(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @SuppressWarnings("UnusedParameters")
    private void init(Context context, AttributeSet attrs) {
        // Because this toolbar is passed as the root, the inflated children are attached to it and
        // the returned view is the toolbar itself, so ViewHolder searches the whole toolbar.
        View view = LayoutInflater.from(context).inflate(R.layout.mirrorlink_view_toolbar, this);
        mViews = new ViewHolder(view);

        // Every clickable child shares this one handler, so a listener added through
        // addOnClickListener tells the buttons apart by the id of the view it receives. The
        // separator, the background view and tvGasType get no click handler.
        mViews.ibSettings.setOnClickListener(this);
        mViews.ibFilterAlphabet.setOnClickListener(this);
        mViews.ibFilterDistance.setOnClickListener(this);
        mViews.ibFilterPrice.setOnClickListener(this);
        mViews.ibMap.setOnClickListener(this);
        mViews.ibGpsLocator.setOnClickListener(this);
        mViews.ibList.setOnClickListener(this);
        mViews.ibFavoritAdd.setOnClickListener(this);
        mViews.ibFavoriteRemove.setOnClickListener(this);
        mViews.ibDealSave.setOnClickListener(this);
        mViews.ibDealRemove.setOnClickListener(this);
        mViews.pcView.setOnClickListener(this);
        mViews.ibBack.setOnClickListener(this);
    }

    /**
     * Prepares Toolbar for given fragment tag.
     * @param currentTag Fragment tag
     */
    public void setupForFragment(String currentTag) {

        // A null tag, like any tag that matches no branch below, leaves the toolbar exactly as the
        // previous call set it.
        if (currentTag == null)
            return;

        // Map and container tags must match exactly, while detail tags are matched by prefix,
        // because the detail tag carries state suffixes such as "_detail_true" or "_deal_false"
        // that setupForDetail reads. The edit-mode tag is the Tankstellen tag plus "_editmode" and
        // needs its own exact match.
        if (MapTab.TAG.equals(currentTag) || MapFragment.TAG.equals(currentTag)) {
            setupForMapFragment(currentTag);
        } else if (currentTag.startsWith(DetailTab.TAG) || currentTag.startsWith(DetailFragment.TAG)) {
            setupForDetail(currentTag);
        } else if (TankstellenTab.TAG.equals(currentTag) || FavoritesTab.TAG.equals(currentTag)) {
            setupForContainerFragment(false);
        } else if ((TankstellenTab.TAG + "_editmode").equals(currentTag)) {
            setupForContainerFragment(true);
        } else if (MirrorLinkSettingsFragment.TAG.equals(currentTag)) {
            setupForSettingsFragment();
        }
    }

    /**
     * Shows only the back button plus the favorite and deal buttons that the tag asks for, over a
     * transparent background.
     */
    private void setupForDetail(String currentTag) {
        makeTransparent();

        mViews.ibBack.setVisibility(View.VISIBLE);
        mViews.ibSettings.setVisibility(View.GONE);
        mViews.ibFilterPrice.setVisibility(View.GONE);
        mViews.ibFilterDistance.setVisibility(View.GONE);
        mViews.ibFilterAlphabet.setVisibility(View.GONE);
        mViews.ibMap.setVisibility(View.GONE);
        mViews.ibGpsLocator.setVisibility(View.GONE);
        mViews.ibList.setVisibility(View.GONE);
        // Favoriten
        mViews.ibFavoritAdd.setVisibility(currentTag.contains("_detail_false") ? View.VISIBLE : View.GONE);
        mViews.ibFavoriteRemove.setVisibility(currentTag.contains("_detail_true") ? View.VISIBLE : View.GONE);
        // Deals
        if (currentTag.contains("_deal_")) {
            mViews.ibDealSave.setVisibility(currentTag.contains("_deal_true") ? View.GONE : View.VISIBLE);
            mViews.ibDealRemove.setVisibility(currentTag.contains("_deal_true") ? View.VISIBLE : View.GONE);
        } else {
            mViews.ibDealSave.setVisibility(View.GONE);
            mViews.ibDealRemove.setVisibility(View.GONE);
        }
    }

    /**
     * The map keeps settings, GPS locator and list visible over a transparent background, and
     * hides filters, the map button, favorites, deals and back.
     */
    private void setupForMapFragment(String currentTag) {
        makeTransparent();

        mViews.ibSettings.setVisibility(View.VISIBLE);
        mViews.ibFilterPrice.setVisibility(View.GONE);
        mViews.ibFilterDistance.setVisibility(View.GONE);
        mViews.ibFilterAlphabet.setVisibility(View.GONE);
        mViews.ibMap.setVisibility(View.GONE);
        mViews.ibGpsLocator.setVisibility(View.VISIBLE);
        mViews.ibList.setVisibility(View.VISIBLE);

        mViews.ibFavoritAdd.setVisibility(View.GONE);
        mViews.ibFavoriteRemove.setVisibility(View.GONE);
        mViews.ibDealSave.setVisibility(View.GONE);
        mViews.ibDealRemove.setVisibility(View.GONE);
        mViews.ibBack.setVisibility(View.GONE);
    }

    /**
     * List screens get the opaque background with separator. In normal mode settings, the three
     * filters and the map button are shown; edit mode hides those as well, so no button at all
     * remains.
     */
    private void setupForContainerFragment(boolean editmode) {
        makeOpaque();

        mViews.ibSettings.setVisibility(editmode ? View.GONE : View.VISIBLE);
        mViews.ibFilterPrice.setVisibility(editmode ? View.GONE : View.VISIBLE);
        mViews.ibFilterDistance.setVisibility(editmode ? View.GONE : View.VISIBLE);
        mViews.ibFilterAlphabet.setVisibility(editmode ? View.GONE : View.VISIBLE);
        mViews.ibMap.setVisibility(editmode ? View.GONE : View.VISIBLE);
        mViews.ibGpsLocator.setVisibility(View.GONE);
        mViews.ibList.setVisibility(View.GONE);

        mViews.ibFavoritAdd.setVisibility(View.GONE);
        mViews.ibFavoriteRemove.setVisibility(View.GONE);
        mViews.ibDealSave.setVisibility(View.GONE);
        mViews.ibDealRemove.setVisibility(View.GONE);
        mViews.ibBack.setVisibility(View.GONE);
    }

    /**
     * Hides every button but calls neither makeTransparent nor makeOpaque, so background and
     * separator keep whatever the previous setup chose.
     */
    private void setupForSettingsFragment() {

        mViews.ibSettings.setVisibility(View.GONE);
        mViews.ibFilterPrice.setVisibility(View.GONE);
        mViews.ibFilterDistance.setVisibility(View.GONE);
        mViews.ibFilterAlphabet.setVisibility(View.GONE);
        mViews.ibMap.setVisibility(View.GONE);
        mViews.ibGpsLocator.setVisibility(View.GONE);
        mViews.ibList.setVisibility(View.GONE);

        mViews.ibFavoritAdd.setVisibility(View.GONE);
        mViews.ibFavoriteRemove.setVisibility(View.GONE);
        mViews.ibDealSave.setVisibility(View.GONE);
        mViews.ibDealRemove.setVisibility(View.GONE);
        mViews.ibBack.setVisibility(View.GONE);
    }

    public void setSpritsorteText(String sorte) {

        // The petrol can text is cleared so only the fuel type label carries the text.
        mViews.pcView.setText("");
        mViews.tvGasType.setText(sorte);
    }

    @Override
    public void onClick(View v) {
        // Each click is passed on to every registered listener in the order they were added.
        for (OnClickListener listener : mListener) {
            listener.onClick(v);
        }
    }

    public void addOnClickListener(OnClickListener listener) {
        mListener.add(listener);
    }

    public void removeOnClickListener(OnClickListener listener) {
        mListener.remove(listener);
    }

    /**
     * Only views found by ViewHolder's constructor are in its map, so any other id, or one missing
     * from the layout, returns null.
     */
    public View getViewById(int id) {
        return mViews.getViewById(id);
    }

    public void setActiveFilter(Filter filter) {
        // All three filters are unchecked first so at most one stays checked; a null filter or any
        // other value leaves all three unchecked.
        mViews.ibFilterAlphabet.setChecked(false);
        mViews.ibFilterDistance.setChecked(false);
        mViews.ibFilterPrice.setChecked(false);

        if (filter == Filter.ALPHABET)
            mViews.ibFilterAlphabet.setChecked(true);
        else if (filter == Filter.DISTANZ)
            mViews.ibFilterDistance.setChecked(true);
        else if (filter == Filter.PREIS)
            mViews.ibFilterPrice.setChecked(true);
    }

    public ImageToggleButton getGpsToggleButton() {
        return mViews.ibGpsLocator;
    }

    /**
     * Used by the map and detail screens: hides the separator and clears the toolbar background.
     */
    private void makeTransparent() {
        mViews.ibSeparator.setVisibility(View.GONE);
        mViews.ibToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    private void makeOpaque() {
        mViews.ibSeparator.setVisibility(View.VISIBLE);
        mViews.ibToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mirrorlink_background_secondary));
    }

    /**
     * Holds typed references to the toolbar's children, filled once in the constructor, and a map
     * from resource id to view for lookups by id.
     */
    private static class ViewHolder {
        private Map<Integer, View> views = new HashMap<>();

        View ibSeparator;
        View ibToolbar;

        ImageButton ibBack;
        LinearLayout ibSettings;

        ImageButton ibFavoritAdd;
        ImageButton ibFavoriteRemove;
        LinearLayout ibDealSave;
        LinearLayout ibDealRemove;

        ImageToggleGroup ibFilterToggleGroup;
        ImageToggleButton ibFilterAlphabet;
        ImageToggleButton ibFilterDistance;
        ImageToggleButton ibFilterPrice;

        ImageButton ibMap;
        ImageButton ibList;
        ImageToggleButton ibGpsLocator;

        PetrolCanView pcView;

        TextView tvGasType;

        public ViewHolder(View view) {
            ibSeparator = findViewById(view, R.id.ib_separator);
            ibToolbar = findViewById(view, R.id.ib_toolbar);
            ibBack = (ImageButton) findViewById(view, R.id.ib_toolbar_back);
            ibSettings = (LinearLayout) findViewById(view, R.id.ib_toolbar_settings);
            ibFavoritAdd = (ImageButton) findViewById(view, R.id.ib_toolbar_favorit_add);
            ibFavoriteRemove = (ImageButton) findViewById(view, R.id.ib_toolbar_favorit_remove);
            ibDealSave = (LinearLayout) findViewById(view, R.id.ib_toolbar_deal_save);
            ibDealRemove = (LinearLayout) findViewById(view, R.id.ib_toolbar_deal_remove);
            ibFilterToggleGroup = (ImageToggleGroup) findViewById(view, R.id.ib_toolbar_filter_toggle_group);
            ibFilterAlphabet = (ImageToggleButton) findViewById(view, R.id.ib_toolbar_filter_name);
            ibFilterDistance = (ImageToggleButton) findViewById(view, R.id.ib_toolbar_filter_distance);
            ibFilterPrice = (ImageToggleButton) findViewById(view, R.id.ib_toolbar_filter_price);
            ibMap = (ImageButton) findViewById(view, R.id.ib_toolbar_map);
            ibList = (ImageButton) findViewById(view, R.id.ib_toolbar_list);
            ibGpsLocator = (ImageToggleButton) findViewById(view, R.id.ib_toolbar_gps_locator);
            pcView = (PetrolCanView) findViewById(view, R.id.ib_toolbar_petrol_can);
            tvGasType = (TextView) findViewById(view, R.id.tvGasType);
        }

        /**
         * Finds the view with the given ID below the given parent view and, if found,
         * caches it inside {@link #views} so that {@link Toolbar#getViewById(int)}
         * can return it later.
         *
         * @param view The parent {@link View}
         * @param id   the ID to search for
         * @return the view with given ID, or {@code null} if none was found
         * @see View#findViewById(int)
         */
        private View findViewById(View view, int id) {
            // Views the layout lacks are left out of the map, so getViewById returns null for them
            // too.
            View v = view.findViewById(id);
            if (v != null) {
                // Cache it in our views field
                views.put(id, v);
            }
            return v;
        }

        public View getViewById(Integer id) {
            // The id is boxed to an Integer so the lookup uses the same map key type that
            // findViewById stored.
            return views.get(id);
        }
    }
}
