/*
 * Shows a graph screen for one telemetry of a car: a horizontal bar graph with one bar per day
 * above a vertical list of the same days, kept in step while either one scrolls. createInstance
 * stores the car, the telemetry ordinal and a ride id in the fragment arguments, and the getters
 * read them back when needed. onViewCreated finds the views, builds both recyclers and a
 * ScrollSynchronizer, then starts the loader. When GraphData arrives, the summary texts are
 * filled, both adapters get the data, and the list jumps once to the requested ride.
 * formatTelemetryValue splits a raw value into number, unit and combined text; the list adapter
 * uses it through DataFormatter, and the synchronizer uses it for the highlighted bar.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.graph;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.adapter.BarGraphAdapter;
import cz.quatano.android.oneapp.addon.drive.adapter.ListGraphAdapter;
import cz.quatano.android.oneapp.addon.drive.holder.graph.GraphListViewHolder;
import cz.quatano.android.oneapp.addon.drive.loader.GraphDataLoader;
import cz.quatano.android.oneapp.addon.drive.model.graph.BarModel;
import cz.quatano.android.oneapp.addon.drive.model.graph.GraphData;
import cz.quatano.android.oneapp.addon.drive.util.GraphBarListSnapHelper;
import cz.quatano.android.oneapp.addon.drive.util.GraphListSnapHelper;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

public class GraphScreen
        extends AppModeAddonScreen
        implements LoaderManager.LoaderCallbacks<GraphData>, GraphListViewHolder.DataFormatter
{
    private static final String ARG_CAR = "car";
    private static final String ARG_TELEMETRY = "telemetry";
    /**
     * Holds the ride id to scroll to. It reads as -1 when absent and is removed after the first
     * load, so only a positive value stored by createInstance causes a jump.
     */
    private static final String ARG_RIDE_ID = "rideStartTime";

    private TextView mHighlightedValue;
    private TextView mHighlightedUnit;

    private TextView mMonthlyAvgValue;
    private TextView mMonthlyAvgUnit;

    private View mTotalLayout;
    private TextView mTotalValue;

    private RecyclerView mGraphRecycler;
    private BarGraphAdapter mBarAdapter;
    private ScrollSynchronizer mScrollSynchronizer;
    private TextView mBarDate;

    private RecyclerView mListRecycler;
    private ListGraphAdapter mListAdapter;
    private StickyHeaderDecoration mListHeaderDecoration;

    /**
     * The telemetry is stored as its ordinal; getTelemetry maps any missing or out-of-range
     * ordinal back to DISTANCE.
     */
    public static GraphScreen createInstance(CarEntity car, Telemetry telemetry, long rideId)
    {
        GraphScreen screen = new GraphScreen();

        // A newly constructed fragment has no arguments bundle, so one is created before the puts
        // below.
        if (screen.getArguments() == null) {
            Bundle bundle = new Bundle();
            screen.setArguments(bundle);
        }

        screen.getArguments().putParcelable(ARG_CAR, car);
        screen.getArguments().putInt(ARG_TELEMETRY, telemetry.ordinal());
        screen.getArguments().putLong(ARG_RIDE_ID, rideId);

        return screen;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        // Needed so the toolbar's up button is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.drive_app_screen_graph, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The view references are dropped along with the destroyed hierarchy. onLoadFinished and
        // setupActiveItems check some of these for null, so a late load does not touch them. The
        // adapters and the header decoration are kept.
        mHighlightedValue = null;
        mHighlightedUnit = null;
        mMonthlyAvgValue = null;
        mMonthlyAvgUnit = null;
        mTotalLayout = null;
        mTotalValue = null;
        mGraphRecycler = null;
        mBarDate = null;
        mListRecycler = null;
        mScrollSynchronizer = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Only the up arrow is handled here. It goes through onBackPressed, so up and back close
        // the screen the same way.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        return onBackPressed();
    }

    @Override
    public boolean onBackPressed()
    {
        AddonScreen parentScreen = getParentScreen();
        // normal back behavior
        if ((parentScreen == null) || (parentScreen.getChildFragmentManager().getBackStackEntryCount() < 1)) {
            // With no parent screen, or nothing on the parent's child back stack, the default back
            // handling applies.
            return super.onBackPressed();
        }

        // if current screen is presented over another addon screen, close this one first
        parentScreen.getChildFragmentManager().popBackStack();
        // Returning true marks the press as consumed once the parent's top entry has been popped.
        return true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show back navigation
        if (getSupportActionBar() != null) {
            // The drawer is turned off so the toolbar shows the up arrow in its place.
            setNavigationDrawerEnabled(false, null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mHighlightedValue = (TextView) view.findViewById(R.id.highlighted_value);
        mHighlightedUnit = (TextView) view.findViewById(R.id.highlighted_unit);

        mMonthlyAvgValue = (TextView) view.findViewById(R.id.monthly_value);
        mMonthlyAvgUnit = (TextView) view.findViewById(R.id.monthly_unit);

        mTotalLayout = view.findViewById(R.id.total_layout);
        mTotalValue = (TextView) view.findViewById(R.id.txt_value);
        // The total row reuses the generic value and date text views; the date slot gets a fixed
        // label, and onLoadFinished fills the value.
        TextView totalDate = (TextView) view.findViewById(R.id.txt_date);
        totalDate.setText(R.string.drive_graph_total);

        mGraphRecycler = (RecyclerView) view.findViewById(R.id.graph_recycler);
        mBarDate = (TextView) view.findViewById(R.id.txt_bar_date);

        mListRecycler = (RecyclerView) view.findViewById(R.id.list_recycler);
        // Must run after both recyclers are found, because initRecyclers and the synchronizer
        // dereference them.
        initRecyclers();

        // initLoader reuses an existing loader with this id, so after a view re-creation the last
        // data can be delivered again without a new load.
        getLoaderManager().initLoader(R.id.loader_graph, null, this);
    }

    @Nullable
    private CarEntity getCar()
    {
        return getArguments().getParcelable(ARG_CAR);
    }

    private Telemetry getTelemetry()
    {
        // A missing argument gives -1, which the range check below turns into DISTANCE, the same
        // as an ordinal past the last enum value.
        int intTelemetry = getArguments().getInt(ARG_TELEMETRY, -1);

        if ((intTelemetry < 0) || (intTelemetry >= Telemetry.values().length)) {
            return Telemetry.DISTANCE;
        }

        return Telemetry.values()[intTelemetry];
    }

    private long getTargetRideId()
    {
        // Gives -1 when no ride was requested or the id has already been used; scrollToRide
        // ignores any value of 0 or below.
        return getArguments().getLong(ARG_RIDE_ID, -1);
    }

    private void setTargetRideId(Long rideId)
    {
        // Passing null removes the key, so later reads return the -1 default.
        if (rideId != null) {
            getArguments().putLong(ARG_RIDE_ID, rideId);
        } else {
            getArguments().remove(ARG_RIDE_ID);
        }
    }

    private void initRecyclers()
    {
        // create layout managers
        LinearLayoutManager barManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        // The bar manager above lays out in reverse, so position 0 sits at the right edge and
        // later positions extend to the left. The list runs top to bottom.
        LinearLayoutManager listManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // setup bar graph
        mGraphRecycler.setLayoutManager(barManager);
        new GraphBarListSnapHelper().attachToRecyclerView(mGraphRecycler);
        mBarAdapter = new BarGraphAdapter();
        mGraphRecycler.setAdapter(mBarAdapter);

        // setup daily list
        mListRecycler.setLayoutManager(listManager);
        new GraphListSnapHelper(getContext()).attachToRecyclerView(mListRecycler);
        mListAdapter = new ListGraphAdapter(getContext(), this);
        mListHeaderDecoration = new StickyHeaderDecoration(mListAdapter);
        // The sticky header decoration is inserted at index 0 of the list's decoration list, ahead
        // of any others.
        mListRecycler.addItemDecoration(mListHeaderDecoration, 0);
        mListRecycler.setAdapter(mListAdapter);

        // setup scroll listeners
        mScrollSynchronizer = new ScrollSynchronizer(getContext(), mGraphRecycler, barManager, mBarAdapter,
                                                     mListRecycler, listManager, mListAdapter);
    }

    @Override
    public Loader<GraphData> onCreateLoader(final int id, final Bundle args)
    {
        CarEntity car = getCar();
        // The loader is keyed by the car's vin; without a car argument, no loader is created.
        return car != null ? new GraphDataLoader(getContext(), car.vin, getTelemetry()) : null;
    }

    @Override
    public void onLoaderReset(final Loader<GraphData> loader)
    {
    }

    @Override
    public void onLoadFinished(final Loader<GraphData> loader, final GraphData data)
    {
        // Null data leaves whatever the screen already shows.
        if (data == null) {
            return;
        }

        // update top area (except highlighted values which are updated after scrolling)

        if (mMonthlyAvgValue != null && mMonthlyAvgUnit != null) {
            // Index 0 is the number and index 1 the unit, shown in separate views.
            Spanned[] formattedAvg = formatTelemetryValue(data.mMonthlyAverage);
            mMonthlyAvgValue.setText(formattedAvg[0]);
            mMonthlyAvgUnit.setText(formattedAvg[1]);
        }

        // Only summable telemetries show a total, using index 2, the combined number and unit. For
        // the other cases the total layout's visibility is not changed here.
        switch (data.mTelemetry) {
            case DISTANCE:
            case DRIVE_COST:
            case DRIVE_TIME:
            case TOTAL_TIME:
                mTotalLayout.setVisibility(View.VISIBLE);
                Spanned[] formattedTotal = formatTelemetryValue(data.mValueSum);
                mTotalValue.setText(formattedTotal[2]);
                break;
            case CONSUMPTION_PRIMARY:
            case CONSUMPTION_SECONDARY:
            case EFFICIENCY:
            case SPEED:
            case RPM:
            case LEFT_G:
            case RIGHT_G:
            case OUTPUT_POWER:
            default:
                break;
        }

        // set data for adapters and update everything related
        mBarAdapter.setData(data);

        if (mListRecycler == null) {
            return;
        }

        mListAdapter.setData(data);
        // The decoration caches header views, so they are cleared to be rebuilt for the new data.
        mListHeaderDecoration.clearHeaderCache();

        // The jump happens before the active items are set up, so the highlighted bar and texts
        // match the new list position. The id is then cleared so later reloads keep the user's
        // position.
        mScrollSynchronizer.scrollToRide(getTargetRideId());
        mScrollSynchronizer.setupActiveItems();

        setTargetRideId(null);
    }

    @Override
    public Spanned[] formatTelemetryValue(double value)
    {
        // Unit system, currency and currency coefficient do not depend on the telemetry. The
        // telemetry and the car are read from the arguments on every call.
        Application application = Application.getInstance();
        // get telemetry-independent preferences
        AppUnitEnum appUnit = application.getUnits();
        Currency currency = application.getCurrency();
        double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings()
                .getCurrencyCoefficient();

        // get telemetry-dependent preferences
        Telemetry telemetry = getTelemetry();
        CarEntity car = getCar();

        // split value into 1) number part, 2) unit part and 3) number and unit part
        Spanned nullSpan = new SpannedString("");
        // Every slot starts as an empty span, so the early returns give three empty texts instead
        // of nulls.
        Spanned[] result = {nullSpan, nullSpan, nullSpan};

        if (telemetry == null) {
            return result;
        }

        switch (telemetry) {
            case DISTANCE:
                // The value is divided by 1000 and formatted from kilometres, e.g. 12500 becomes
                // 12.5 km before conversion to the app's unit system.
                return DistanceUnit.format(application, (value / 1000), DistanceUnit.km, appUnit);
            case CONSUMPTION_PRIMARY:
                if (car == null || car.engineTypePrimary == null) {
                    return result;
                }
                // The value is scaled by 100000 and formatted from the engine type's base unit,
                // e.g. 0.00006 becomes 6.0. Without a car or a primary engine type, the result is
                // empty.
                return ConsumptionUnit.format(application, value * 1000 * 100,
                                              ConsumptionUnit.getBaseUnit(car.engineTypePrimary),
                                              car.engineTypePrimary, appUnit);
            case CONSUMPTION_SECONDARY:
                if (car == null || car.engineTypeSecondary == null) {
                    return result;
                }
                // Same scaling as the primary case, but for the secondary engine type.
                return ConsumptionUnit.format(application, value * 1000 * 100,
                                              ConsumptionUnit.getBaseUnit(car.engineTypeSecondary),
                                              car.engineTypeSecondary, appUnit);
            case DRIVE_TIME:
            case TOTAL_TIME:
                // The fraction is dropped by the cast. The same time text fills both the number
                // and combined slots, with no unit.
                long time = (long) value;
                return new Spanned[]{new SpannedString(DataFormatUtils.formatTimePeriod(time)), nullSpan,
                                     new SpannedString(DataFormatUtils.formatTimePeriod(time))};
            case EFFICIENCY:
                // The number has no decimals and the unit is a literal percent sign, while the
                // combined slot uses the percent formatter.
                return new Spanned[]{new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(value)),
                                     new SpannedString("%"), new SpannedString(DataFormatUtils.formatPercents(value))};
            case SPEED:
                // The value is multiplied by 1000 and passed as metres per second, the base unit
                // converted into the app's unit system.
                return SpeedUnit.format(application, value * 1000, SpeedUnit.mps, appUnit);
            case RPM:
                return new Spanned[]{new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(value)), nullSpan,
                                     new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(value))};
            case LEFT_G:
            case RIGHT_G:
                // The absolute value lets left and right forces both show as positive numbers.
                // Only the number slot is filled, so a total or combined text is empty.
                return new Spanned[]{new SpannedString(DataFormatUtils.formatDoubleOneDecimal(Math.abs(value))),
                                     nullSpan, nullSpan};
            case DRIVE_COST:
                // The currency formats the value itself, applying the coefficient from the app
                // settings.
                return currency.format(application, value, currencyCoefficient);
            case OUTPUT_POWER:
                return new Spanned[]{new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(value)), nullSpan,
                                     new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(value))};
            default:
                return result;
        }
    }

    @Nullable
    @Override
    protected String getGtmValue()
    {
        // Fixed value returned by getGtmValue for this screen.
        return "appmode_logbook_car_graph_stats";
    }

    /**
     * This class handles scrolling (resp. translations) of two recycler views
     * in order to keep the item selected in the bar graph in synch with the first
     * item fully or partly visible in the list.
     */
    private class ScrollSynchronizer
            extends RecyclerView.OnScrollListener
            implements View.OnTouchListener, View.OnLayoutChangeListener
    {
        private final Context mContext;
        private final RecyclerView mBarRecycler;
        private final LinearLayoutManager mBarLayoutManager;
        private final BarGraphAdapter mBarAdapter;
        private final RecyclerView mListRecycler;
        private final LinearLayoutManager mListLayoutManager;
        private final ListGraphAdapter mListAdapter;

        /**
         * Pixel width of one day's bar, used to convert between scroll pixels and fractional days.
         */
        private final float mBarWidth;

        /**
         * True when the last touch-down was on the bar graph. It decides which recycler drives the
         * other in onScrolled. It stays false until a touch, so scrolls before any touch are
         * treated as list scrolls.
         */
        private boolean mBar;

        public ScrollSynchronizer(Context context, RecyclerView barRecycler, LinearLayoutManager barManager,
                                  BarGraphAdapter barAdapter, RecyclerView listRecycler, LinearLayoutManager listManager,
                                  ListGraphAdapter listAdapter)
        {
            // The application context is kept instead of the screen's context.
            mContext = context.getApplicationContext();

            mBarRecycler = barRecycler;
            mBarLayoutManager = barManager;
            mBarAdapter = barAdapter;
            // The same listener is attached to both recyclers. Since mBar picks the driver, the
            // follower's scroll callbacks rerun the driver's mapping instead of pushing the driver
            // back.
            mBarRecycler.addOnScrollListener(this);
            // setOnTouchListener replaces any touch listener already set on the view.
            mBarRecycler.setOnTouchListener(this);
            mBarRecycler.addOnLayoutChangeListener(this);

            mListRecycler = listRecycler;
            mListLayoutManager = listManager;
            mListAdapter = listAdapter;
            mListRecycler.addOnScrollListener(this);
            mListRecycler.setOnTouchListener(this);
            mListRecycler.addOnLayoutChangeListener(this);

            mBarWidth = context.getResources().getDimension(R.dimen.drive_chart_bar_width);
        }

        // listen to which one is touched and scrolled
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // On touch-down, both recyclers stop flinging, so one cannot keep moving while the
            // other is dragged. Returning false leaves the touch to the recycler's own handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mBarRecycler.stopScroll();
                mListRecycler.stopScroll();
                mBar = (v == mBarRecycler);
            }
            return false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            if (mBar) {
                onBarScrolled();
            } else {
                onListScrolled();
            }

            // After every scroll, whichever side drove it, the active list item, the active bar
            // and the highlighted texts are recomputed.
            setupActiveItems();
        }

        private void onBarScrolled()
        {
            // The first visible item and its right edge give the scrolled distance in pixels,
            // counted from the start of the bar content.
            int itemPosition = mBarLayoutManager.findFirstVisibleItemPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            View item = mBarLayoutManager.findViewByPosition(itemPosition);
            if (item == null) {
                return;
            }

            int itemEnd = item.getRight();

            // calculate first visible day precisely
            int offset = (int) ((itemPosition > 0 ? mBarAdapter.getSpaceWidth() : 0) +
                                (itemPosition > 1 ? (itemPosition - 1) * mBarWidth : 0));
            offset += (itemEnd > mBarRecycler.getWidth()) ? itemEnd - mBarRecycler.getWidth() : 0;

            // Continuing the example: 190 / 40 gives day 4, and 190 % 40 = 30 gives a fraction of
            // 0.75. The bar width is truncated to an int for both operations.
            int dayPosition = offset / (int) mBarWidth;
            float dayOffset = (offset % (int) mBarWidth) / mBarWidth;

            int[] scroll = mListAdapter.getScrollPositionAndOffset(dayPosition, dayOffset);
            // The adapter turns the fractional day into a list position and pixel offset. The
            // offset is negated so that item is pulled up past the top by that many pixels.
            mListLayoutManager.scrollToPositionWithOffset(scroll[0], -scroll[1]);
        }

        private void onListScrolled()
        {
            int itemPosition = mListLayoutManager.findFirstVisibleItemPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            View item = mListLayoutManager.findViewByPosition(itemPosition);
            if (item == null) {
                return;
            }

            // The top edge of the first visible item is 0 or negative when it is partly scrolled
            // off. The adapter turns it and the position into a fractional day count.
            int itemEnd = item.getTop();

            float dayOffset = mListAdapter.getDayOffset(itemPosition, itemEnd);
            // The bars are always positioned from item 0, shifted by the fractional days in
            // pixels, e.g. 2.5 days with 40 px bars gives an offset of -100.
            mBarLayoutManager.scrollToPositionWithOffset(0, (int) (mBarWidth * dayOffset) * -1);
        }

        private void setupActiveItems()
        {
            int itemPosition = mListLayoutManager.findFirstVisibleItemPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            View item = mListLayoutManager.findViewByPosition(itemPosition);
            if (item == null) {
                return;
            }

            int itemEnd = item.getTop();

            // The fractional day is floored to a whole day, e.g. 2.7 becomes 2.
            int day = (int) Math.floor(mListAdapter.getDayOffset(itemPosition, itemEnd));

            mListAdapter.setActive(itemPosition, itemEnd);

            // Bar position is day + 1, matching onBarScrolled, which counts position 0 as the
            // space width rather than a day bar. A null result means no bar matched, so the texts
            // stay as they are.
            BarModel activeModel = mBarAdapter.setActive(day + 1);

            if (activeModel == null) {
                return;
            }

            // The text views can be null once the view is destroyed, so each one is checked before
            // use.
            if (mBarDate != null) {
                mBarDate.setText(FormatUtils.formatDate(activeModel.time));
            }

            if (mHighlightedValue != null && mHighlightedUnit != null) {
                Spanned[] formattedHighlighted = formatTelemetryValue(activeModel.value);
                mHighlightedValue.setText(formattedHighlighted[0]);
                mHighlightedUnit.setText(formattedHighlighted[1]);
            }
        }

        public void scrollToRide(long rideId)
        {
            // Values of 0 or below, including the -1 used when no ride is set, mean no jump was
            // requested.
            if (rideId <= 0) {
                return;
            }

            int[] scrollAndOffset = mListAdapter.getScrollPositionAndOffset(rideId);
            mListLayoutManager.scrollToPositionWithOffset(scrollAndOffset[0], -scrollAndOffset[1]);

            // The bars are aligned to the list directly instead of through onScrolled, which would
            // follow the bar graph if mBar were still true.
            onListScrolled();
            setupActiveItems();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom)
        {
            if (v == mListRecycler) {
                int height = bottom - top;
                // The list height is passed to the adapter. When it returns true, the active items
                // are recomputed for the new layout.
                if (mListAdapter.computeSpaceHeight(height)) {
                    setupActiveItems();
                }
            } else if (v == mBarRecycler) {
                int width = right - left;
                // The bar recycler's width is passed to the adapter whenever its layout changes.
                mBarAdapter.computeSpaces(width);
            }
        }
    }
}
