/*
 * Feeds a paged Android Auto list with one page per car problem. Each page is a
 * CarAndroidAutoProblemView built from one problem entry plus vehicle data shared by all pages:
 * power, distance, engine types, name, model and render. The CarproblemsUpdateI setters store the
 * new value and then call notifyDataChanged. That call pushes the vehicle data into the problem
 * views that are currently bound, then asks RecyclerView to rebind. The page count always stays
 * between 1 and maxItems, and when there are no problems a single page with a null entry is shown.
 */
package cz.quatano.android.oneapp.mycar.screen.auto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.apps.auto.sdk.ui.PagedListView;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.adapter.CarproblemsUpdateI;
import cz.quatano.android.oneapp.mycar.ui.auto.CarAndroidAutoProblemView;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarProblemPageAdapter extends RecyclerView.Adapter<CarProblemPageAdapter.VehicleProblemViewHolder> implements PagedListView.ItemCap, CarproblemsUpdateI {

    private       Context                               context;
    private       List<CarVehicleState.Entry>           entries;
    private       MaxOutputPower                        maxOutputPower;
    private       TotalDistance                         totalDistance;
    private       EngineTypes                           engineTypes;
    private       String                                vehicleUserName;
    private       SkodaModelEnum                        skodaModel;
    private       Bitmap                                vehicleRender;
    /**
     * Holds the problem view currently placed in each bound holder. This lets vehicle-data updates
     * reach live pages directly, and onBindViewHolder swaps the old view for the new one so the
     * set does not grow with each rebind.
     */
    private final Set<CarAndroidAutoProblemView> views = new HashSet<>();
    /**
     * The list uses 10 pages until the PagedListView reports its own cap through setMaxItems.
     */
    private int maxItems = 10;

    public CarProblemPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VehicleProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater   layoutInflater = LayoutInflater.from(context);
        View             rootView       = layoutInflater.inflate(R.layout.mycar_auto_page_container, parent, false);

        return new VehicleProblemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(VehicleProblemViewHolder holder, int position) {
        // Drops the view that bindView is about to replace from the tracked set. On a holder's
        // first bind getChildAt(0) is null, and removing null from a HashSet changes nothing.
        views.remove(((FrameLayout) holder.itemView).getChildAt(0));
        CarAndroidAutoProblemView view = holder.bindView(context,
            position,
            getEntry(position),
            maxOutputPower,
            totalDistance,
            engineTypes,
            vehicleUserName,
            skodaModel,
            vehicleRender);
        views.add(view);
    }

    @Override
    public int getItemCount() {
        // Worked cases: null entries give 1, an empty list gives max(0, 1) = 1, and 25 entries
        // with maxItems 10 give min(25, 10) = 10.
        int entriesCount = (entries != null) ? entries.size() : 1; // no data -> pass 1 item for no data screen
        entriesCount = Math.max(entriesCount, 1); // if zero -> set 1 for no data mode
        entriesCount = Math.min(entriesCount, maxItems);
        return entriesCount;
    }

    /**
     * Retrieve {@link CarVehicleState.Entry} for given position
     *
     * @param position position
     * @return {@link CarVehicleState.Entry} or <b>null</b> if not available
     */
    @Nullable
    public CarVehicleState.Entry getEntry(int position) {
        // Any position past the end of the list gets null. An example is the single page shown for
        // an empty list, which is bound as the no-data page.
        if ((entries != null) && (entries.size() > position)) {
            return entries.get(position);
        }
        return null;
    }

    @Override
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    private void notifyDataChanged() {
        // Updates the live views in place before the data-set notification, so pages already on
        // screen get the new vehicle data.
        for (CarAndroidAutoProblemView view : views) {
            view.updateVehicle(maxOutputPower,
                totalDistance,
                engineTypes,
                vehicleUserName,
                skodaModel,
                vehicleRender);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void setProblems(CarVehicleState vehicleState) {
        // Replaces the whole list with the result of getCarProblems. That result may be null,
        // which getItemCount and getEntry both treat as no data.
        entries = CarProblemsUtil.getCarProblems(vehicleState);
        notifyDataChanged();
    }

    @Override
    public void setMaxOutputPower(MaxOutputPower value) {
        maxOutputPower = value;
        notifyDataChanged();
    }


    @Override
    public void setTotalDistance(TotalDistance totalDistance) {
        this.totalDistance = totalDistance;
        notifyDataChanged();
    }


    @Override
    public void setEngineTypes(EngineTypes engineTypes) {
        this.engineTypes = engineTypes;
        notifyDataChanged();
    }

    @Override
    public void setVehicle(String vehicleUserName, SkodaModelEnum skodaModel, Bitmap vehicleRender) {
        this.vehicleUserName = vehicleUserName;
        this.skodaModel      = skodaModel;
        this.vehicleRender   = vehicleRender;
        notifyDataChanged();
    }


    /**
     * Empties the current entries list in place and keeps the vehicle fields, which leaves a
     * single no-data page. It calls notifyDataSetChanged directly, so the bound views do not get
     * updateVehicle.
     */
    public void reset() {
        if (entries != null && !entries.isEmpty()) {
            entries.clear();
        }
        notifyDataSetChanged();
    }

    public static class VehicleProblemViewHolder extends RecyclerView.ViewHolder {
        public VehicleProblemViewHolder(View itemView) {
            super(itemView);
        }

        public CarAndroidAutoProblemView bindView(Context context, int position,
            @Nullable CarVehicleState.Entry entry,
            MaxOutputPower maxOutputPower,
            TotalDistance totalDistance,
            EngineTypes engineTypes,
            String vehicleUserName,
            SkodaModelEnum skodaModel,
            Bitmap vehicleRender) {
            // A fresh problem view is built on every bind rather than reused. Its tag records the
            // adapter position it was bound at.
            CarAndroidAutoProblemView view = new CarAndroidAutoProblemView(context, entry, maxOutputPower, totalDistance, engineTypes, vehicleUserName, skodaModel, vehicleRender);
            view.setTag(Integer.valueOf(position));
            FrameLayout contentContainer = (FrameLayout) itemView;
            // The holder's FrameLayout keeps at most one page view, at index 0, so any earlier one
            // is removed before the new view is added.
            if (contentContainer.getChildAt(0) != null) {
                contentContainer.removeViewAt(0);
            }
            contentContainer.addView(view, 0);
            return view;
        }
    }
}
