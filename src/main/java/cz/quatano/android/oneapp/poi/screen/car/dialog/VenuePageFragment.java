/*
 * Shows one page of up to four venues in a list on the car screen, each with its number, its
 * distance from the current position and an optional star rating. The page's whole state (the
 * venue models, page index, screen model and selected index) lives in the fragment arguments.
 * createPage and both update methods write to the arguments, and refresh reads them back to fill
 * the rows. Rows are wrapped in PageItem holders, built once the view exists and dropped when it
 * is destroyed. A tap on a row is passed to the parent fragment if it implements
 * CarVenueAdapter.OnVenueClickListener.
 */
package cz.quatano.android.oneapp.poi.screen.car.dialog;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.adapter.CarVenueAdapter;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.ui.RatingView;
import cz.quatano.android.oneapp.poi.util.FourSquareUtils;

import java.util.Locale;

public class VenuePageFragment extends CarBaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

    /**
     * Number of venue slots per page. onViewCreated reads 2 * ITEMS_ON_PAGE - 1 children from the
     * container (7 for 4), so the layout must provide that many.
     */
    public static final int ITEMS_ON_PAGE = 4;
    private static final String ARG_ITEMS = "items";
    private static final String ARG_POSITION = "position";
    private static final String ARG_MODEL = "model";
    private static final String ARG_SELECTED = "selected";

    private LinearLayout mContainer;

    /**
     * One holder per slot. It is filled in onViewCreated and replaced with an empty array in
     * onDestroyView, so between those calls every entry is null.
     */
    private PageItem mPageItems[] = new PageItem[ITEMS_ON_PAGE];

    /**
     * position is the zero-based page index and selected is the overall index of the highlighted
     * venue across all pages, not an index within this page.
     */
    public static VenuePageFragment createPage(AppMainScreenModel model, AppMapPointModel[] models, int position, int selected) {
        VenuePageFragment fragment = new VenuePageFragment();
        // A freshly constructed fragment has no arguments bundle, so one is created before the
        // values are stored.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fragment.getArguments().putParcelableArray(ARG_ITEMS, models);
        fragment.getArguments().putInt(ARG_POSITION, position);
        fragment.getArguments().putParcelable(ARG_MODEL, model);
        fragment.getArguments().putInt(ARG_SELECTED, selected);

        return fragment;
    }

    /**
     * Get distance of item from actual position
     *
     * @return Spanned[number value, "mi"||"km", number value with unit]
     */
    public static Spanned[] getDistanceString(AppMapPointModel model, AppMainScreenModel appMainScreenModel) {

        // Without a known current position no distance can be computed, so three empty strings are
        // returned instead.
        if (appMainScreenModel.actualPosition != null) {
            Venue.Location loc = model.venue.getLocation();

            float[] distance = {0f};

            // distanceBetween writes the distance in metres into distance[0].
            Location.distanceBetween(appMainScreenModel.actualPosition.latitude, appMainScreenModel.actualPosition.longitude, loc.getLat(), loc.getLng(), distance);
            DistanceUnit unit;
            Application application = Application.getInstance();
            AppUnitEnum appUnits = application.getUnits();
            if (appUnits != null) {
                switch (appUnits) {
                    case METRIC:
                        unit = DistanceUnit.km;
                        break;
                    case IMPERIAL:
                        unit = DistanceUnit.mi;
                        break;
                    default:
                        unit = DistanceUnit.noData;
                        break;
                }
            } else {
                unit = DistanceUnit.noData;
            }

            double value;
            try {
                // The metres are first turned into kilometres, then converted into the unit the
                // app is set to. For example, 2500 m becomes 2.5 km, which is printed as "2.5"
                // under METRIC.
                value = DistanceUnit.convert(distance[0] / 1000, DistanceUnit.km, unit);
            } catch (Exception e) {
                // Any failure in the conversion falls back to plain kilometres, so the number and
                // the unit symbol still match.
                value = distance[0] / 1000;
                unit = DistanceUnit.km;
            }
            String units = application.getString(unit.symbolsHtml);

            // The format uses the default locale with grouping, so 12345.6 km shows as "12,345.6"
            // in an English locale.
            return new Spanned[]{
                    Html.fromHtml(String.format(Locale.getDefault(), "%,.1f", value)),
                    Html.fromHtml(units),
                    Html.fromHtml(String.format(Locale.getDefault(), "%,.1f %s", value, units))
            };
        }

        return new Spanned[]{
                SpannedString.valueOf(""),
                SpannedString.valueOf(""),
                SpannedString.valueOf("")
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_poi_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so that refresh returns early until a new view is created.
        mContainer = null;
        mPageItems = new PageItem[ITEMS_ON_PAGE];
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = (LinearLayout) view.findViewById(R.id.container);

        // items sit at even child indexes, dividers between them
        for (int i = 0; i < mPageItems.length; i++) {
            if (i == 0) {
                mPageItems[0] = new PageItem(mContainer.getChildAt(0), null);
            } else {
                // For example, slot 3 takes child 6 as its row and child 5 as the divider above
                // it. Slot 0 has no divider above it.
                mPageItems[i] = new PageItem(mContainer.getChildAt(i * 2), mContainer.getChildAt(i * 2 - 1));
            }
        }
        // Draws any data stored in the arguments before the view existed, since refresh returns
        // early while mContainer is null.
        refresh();
    }

    @Override
    public <D> void update(D items) {
        // The caller must pass an AppMapPointModel array. Any other type makes this cast throw.
        getArguments().putParcelableArray(ARG_ITEMS, (AppMapPointModel[]) items);
        refresh();
    }

    public void update(AppMainScreenModel model, int position, int selected) {
        getArguments().putInt(ARG_POSITION, position);
        getArguments().putParcelable(ARG_MODEL, model);
        getArguments().putInt(ARG_SELECTED, selected);
        refresh();
    }

    private void refresh() {
        AppMapPointModel[] models = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS), AppMapPointModel[].class);
        AppMainScreenModel model = getArguments().getParcelable(ARG_MODEL);
        int position = getArguments().getInt(ARG_POSITION);
        // Defaults to -1 when no selection was stored, so no row is highlighted.
        int selected = getArguments().getInt(ARG_SELECTED, -1);

        // Nothing is drawn until both the models and the view exist. Values set earlier stay in
        // the arguments and are drawn by the next refresh.
        if (models == null) {
            return;
        }
        if (mContainer == null) {
            return;
        }

        int itemPosition;
        boolean wasSelected;
        AppMapPointModel item;
        PageItem pageItem;
        for (int i = 0; i < models.length; i++) {
            // Turns the slot into an overall list index. For example, page 2, slot 1 gives 2 * 4 +
            // 1 = 9, and the title shows "10. ".
            itemPosition = position * VenuePageFragment.ITEMS_ON_PAGE + i;
            wasSelected = itemPosition == selected;
            item = models[i];
            pageItem = mPageItems[i];
            if (item == null) {
                // A null entry hides its slot. INVISIBLE keeps the row's space, so the other rows
                // do not shift.
                pageItem.setVisibility(View.INVISIBLE);
            } else {
                pageItem.setVisibility(View.VISIBLE);
                // set title
                String title = (itemPosition + 1) + ". " + item.venue.getName();
                pageItem.titleTxtView.setText(title);

                // set distance between actual position and venue
                pageItem.distanceTxtView.setText(getDistanceString(item, model)[2]);

                if (wasSelected) {
                    int color = getResources().getColor(R.color.skoda_green);
                    pageItem.titleTxtView.setTextColor(color);
                } else {
                    pageItem.titleTxtView.setTextColor(Color.WHITE);
                }
                if (item.venue.getRating() == null) {
                    // A venue without a rating has its star view removed from the layout, not just
                    // hidden.
                    pageItem.ratingView.setVisibility(View.GONE);
                } else {
                    pageItem.ratingView.setVisibility(View.VISIBLE);
                    int numberOfStars = FourSquareUtils.convertFoursquareratingIntoCountOfStars(item.venue.getRating());
                    pageItem.ratingView.showStars(numberOfStars);
                }
                // The loop variables are declared outside the loop and change on each pass, so
                // their values are copied into per-row locals for the listener to capture.
                boolean selectedFinal = wasSelected;
                int positionFinal = itemPosition;
                AppMapPointModel itemFinal = item;
                pageItem.itemView.setOnClickListener(view -> {
                    Fragment fragment = getParentFragment();
                    // If the parent does not implement the listener, the tap is silently ignored.
                    if (fragment != null && fragment instanceof CarVenueAdapter.OnVenueClickListener) {
                        ((CarVenueAdapter.OnVenueClickListener) fragment).onVenueClick(positionFinal, itemFinal, selectedFinal);
                    }
                });
            }
        }
        // Slots beyond the supplied models are hidden, so a short last page shows only its venues.
        for (int i = models.length; i < mPageItems.length; i++) {
            mPageItems[i].setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    private class PageItem {
        TextView titleTxtView;
        TextView distanceTxtView;
        RatingView ratingView;
        View itemView;
        View divider;

        PageItem(View itemView, @Nullable View divider) {
            this.itemView = itemView;
            this.divider = divider;
            titleTxtView = (TextView) itemView.findViewById(R.id.name_txt_view);
            distanceTxtView = (TextView) itemView.findViewById(R.id.distance_txtView);
            ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
        }

        /**
         * The divider above a row is shown or hidden together with the row.
         */
        void setVisibility(int visibility) {
            itemView.setVisibility(visibility);
            if (divider != null) {
                divider.setVisibility(visibility);
            }
        }
    }
}
