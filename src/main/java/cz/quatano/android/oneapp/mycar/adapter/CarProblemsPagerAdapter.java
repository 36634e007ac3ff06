/*
 * Pages through car problems in a ViewPager, one accepted vehicle-state entry per page, and shows
 * a single page with a null entry when there are none. Each instantiated page view is tagged with
 * its position and kept in mViews. A data change first pushes the current vehicle data into every
 * live view. getItemPosition then keeps, moves or drops each page by comparing its entry with the
 * current entry list. The setters from CarproblemsUpdateI store their values and trigger this
 * refresh.
 */
package cz.quatano.android.oneapp.mycar.adapter;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.mycar.ui.CarProblemPageView;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Used in android auto, adapter display one of car problems by one.
 */
public class CarProblemsPagerAdapter extends PagerAdapter implements CarproblemsUpdateI {

    /**
     * Holds the page views currently attached, so notifyDataSetChanged can update them in place.
     * Views are added in instantiateItem and removed in destroyItem.
     */
    private final HashSet<CarProblemPageView> mViews = new HashSet<>();
    private List<CarVehicleState.Entry> mEntries;
    private MaxOutputPower mMaxOutputPower;
    private TotalDistance mTotalDistance;
    private EngineTypes mEngineTypes;
    private String mVehicleUserName;
    private SkodaModelEnum mSkodaModel;
    private Bitmap mVehicleRender;

    /**
     * Returns number of car problems.
     * Minimum is 1, for case without problem.
     * @return Count of car problems.
     */
    @Override
    public int getCount() {
        // A null list gives 1, an empty list gives max(0, 1) = 1, and three entries give 3. There
        // is therefore always at least one page.
        return Math.max(mEntries != null ? mEntries.size() : 1, 1);
    }

    /**
     * Get a car problem at selected index.
     * @param position Selected position [0;{@link #getCount()}].
     * @return Car problem at selected position, nullable.
     */
    @Nullable
    public CarVehicleState.Entry getEntry(int position) {
        // Out-of-range or missing data returns null. For example, with an empty list, position 0
        // yields null, which builds the no-problem page.
        return mEntries != null && mEntries.size() > position ? mEntries.get(position) : null;
    }

    /** {@inheritDoc} **/
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    /** {@inheritDoc} **/
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page receives the current vehicle data when created. Later vehicle-data changes
        // reach it through updateVehicle.
        CarProblemPageView view = new CarProblemPageView(container.getContext(),
                getEntry(position), mMaxOutputPower, mTotalDistance,
                mEngineTypes, mVehicleUserName, mSkodaModel, mVehicleRender);
        // The creation position is stored as the tag and read back in getItemPosition. This tag is
        // not updated if the page later moves.
        view.setTag(position);
        ((ViewPager) container).addView(view, 0);
        mViews.add(view);
        return view;
    }

    /** {@inheritDoc} **/
    @Override
    public int getItemPosition(Object object) {
        // Only CarProblemPageView objects are returned from instantiateItem, so this cast matches
        // the keys the pager holds.
        CarProblemPageView view = (CarProblemPageView) object;
        CarVehicleState.Entry entry = getEntry((int) view.getTag());
        // First test null entries is equal, then test data
        if (entry == null && view.getEntry() == null
                || (entry != null && entry.equals(view.getEntry()))) {
            return PagerAdapter.POSITION_UNCHANGED;
        } else {
            CarVehicleState.Entry viewEntry = view.getEntry();
            // A no-problem page whose slot now holds an entry, or a list that was never set, makes
            // the pager destroy and recreate the page.
            if (viewEntry == null || mEntries == null) {
                return POSITION_NONE;
            }
            // This looks up the page's entry in the new list. For example, if entries change from
            // [A, B] to [B], the page for B (tag 1) gets null from getEntry(1), then finds B at
            // index 0 and moves there. The page for A finds B at its slot, no match in the list,
            // and returns POSITION_NONE.
            for (int i = 0; i < mEntries.size(); i++) {
                if (mEntries.get(i).equals(viewEntry)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }
    }

    /** {@inheritDoc} **/
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave mViews here so later updates do not touch detached pages.
        mViews.remove(object);
        container.removeView((View)object);
    }

    /** {@inheritDoc} **/
    @Override
    public void notifyDataSetChanged() {
        // Vehicle data is pushed before super runs, so pages that stay in place still show new
        // data. Entry changes are handled only through getItemPosition.
        for (CarProblemPageView view : mViews) {
            view.updateVehicle(mMaxOutputPower, mTotalDistance, mEngineTypes,
                    mVehicleUserName, mSkodaModel, mVehicleRender);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void setProblems(CarVehicleState carVehicleState) {
        // A new list replaces the old one. With a null state or null entries it stays empty, and
        // getCount then shows the single no-problem page.
        mEntries = new ArrayList<>();
        if (carVehicleState != null) {
            List<CarVehicleState.Entry> entries = carVehicleState.getEntries();
            if (entries != null) {
                for (CarVehicleState.Entry entry : entries) {
                    if (CarProblemsUtil.isAcceptedEntry(entry)) {
                        mEntries.add(entry);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void setMaxOutputPower(MaxOutputPower power) {
        this.mMaxOutputPower = power;
        notifyDataSetChanged();
    }

    @Override
    public void setTotalDistance(TotalDistance distance) {
        this.mTotalDistance = distance;
        notifyDataSetChanged();
    }

    @Override
    public void setEngineTypes(EngineTypes engineTypes) {
        this.mEngineTypes = engineTypes;
        notifyDataSetChanged();
    }

    @Override
    public void setVehicle(String vehicleUserName, SkodaModelEnum skodaModel,
            Bitmap vehicleRenderImage) {
        this.mVehicleUserName = vehicleUserName;
        this.mSkodaModel = skodaModel;
        mVehicleRender = vehicleRenderImage;
        notifyDataSetChanged();
    }
}
