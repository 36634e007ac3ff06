/*
 * Backs a RecyclerView list of car problems. Each setter from CarproblemsUpdateI stores one piece
 * of vehicle data, and setProblems keeps only the state entries that CarProblemsUtil accepts.
 * After any setter, notifyDataChanged rebuilds every CarProblemsModel from the current entries and
 * all stored vehicle data, then refreshes the list. Each model's view type depends on whether it
 * has car points, which selects a simple or a detailed holder.
 */
package cz.quatano.android.oneapp.mycar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.mycar.holder.problem.DetailProblemItem;
import cz.quatano.android.oneapp.mycar.holder.problem.SimpleProblemItem;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for Car Problems fragment inside application into recycler view.
 *
 */
public class AppCarProblemsAdapter extends RecyclerView.Adapter implements CarproblemsUpdateI {

    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder, so the
     * two must agree.
     */
    private static final int TYPE_SIMPLE = 0;
    private static final int TYPE_DETAIL = 1;

    private final Context mContext;
    private MaxOutputPower mMaxOutputPower;
    private TotalDistance mTotalDistance;
    /**
     * mEntries holds the filtered raw entries. mProblems is derived from mEntries in
     * notifyDataChanged and is what the list shows.
     */
    private List<CarVehicleState.Entry> mEntries;
    private List<CarProblemsModel> mProblems;
    private EngineTypes mEngineTypes;
    private String mVehicleUserName;
    private SkodaModelEnum mSkodaModel;
    private Bitmap mVehicleRender;

    /**
     * Creates an adapter for CarProblems in application.
     *
     * @param context A context to be used for retrieving resources and strings.
     */
    public AppCarProblemsAdapter(Context context) {
        this.mEntries = new ArrayList<>();
        this.mProblems = new ArrayList<>();
        this.mContext = context;
    }

    /** {@inheritDoc} **/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        switch (viewType){
            case TYPE_SIMPLE :
                return new SimpleProblemItem(parent);
            case TYPE_DETAIL:
                return new DetailProblemItem(parent);
        }
        // Reached only for a view type other than the two constants.
        return null;
    }

    /** {@inheritDoc} **/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailProblemItem) {
            ((DetailProblemItem) holder).bind(mProblems.get(position));
        } else if (holder instanceof SimpleProblemItem) {
            ((SimpleProblemItem)holder).bind(mProblems.get(position));
        }
    }

    /** {@inheritDoc} **/
    @Override
    public int getItemCount() {
        return mProblems != null ? mProblems.size() : 0;
    }

    /** {@inheritDoc} **/
    @Override
    public int getItemViewType(int position) {
        // A model with an empty carPointModelList gets the simple layout; any car points select
        // the detail layout.
        return mProblems.get(position).carPointModelList.isEmpty() ? TYPE_SIMPLE
                : TYPE_DETAIL;
    }

    @Override
    public void setProblems(CarVehicleState carVehicleState) {
        // The list is replaced, not merged, so a null state or null entries leaves the adapter
        // with no problems.
        mEntries = new ArrayList<>();
        if (carVehicleState != null && carVehicleState.getEntries() != null) {
            for (CarVehicleState.Entry entry : carVehicleState.getEntries()) {
                if (CarProblemsUtil.isAcceptedEntry(entry)) {
                    mEntries.add(entry);
                }
            }
        }
        // The models are rebuilt even when the entries did not change, so models made earlier
        // still pick up vehicle data that was set before.
        notifyDataChanged();
    }

    @Override
    public void setMaxOutputPower(MaxOutputPower maxOutputPower) {
        this.mMaxOutputPower = maxOutputPower;
        // Any of the other data may still be null here if its setter has not been called yet. Each
        // model is built with whatever is stored at the time.
        notifyDataChanged();
    }

    @Override
    public void setTotalDistance(TotalDistance distance) {
        this.mTotalDistance = distance;
        notifyDataChanged();
    }

    @Override
    public void setEngineTypes(EngineTypes engineTypes) {
        this.mEngineTypes = engineTypes;
        notifyDataChanged();
    }

    @Override
    public void setVehicle(String vehicleUserName, SkodaModelEnum skodaModel, Bitmap vehicleRenderImage) {
        this.mVehicleUserName = vehicleUserName;
        this.mSkodaModel = skodaModel;
        mVehicleRender = vehicleRenderImage;
        notifyDataChanged();
    }

    /**
     * The models are recomputed from scratch on every call. Calling setVehicle after setProblems
     * therefore regenerates the models that setProblems built, now with the vehicle name, model
     * and render.
     */
    private void notifyDataChanged() {
        mProblems.clear();
        for (CarVehicleState.Entry entry : mEntries) {
            mProblems.add(CarProblemsUtil.getCarProblemsModel(entry,
                    mSkodaModel, mContext,
                    mMaxOutputPower, mTotalDistance,
                    mEngineTypes, mVehicleUserName,
                    mVehicleRender));
        }
        // This is the RecyclerView full refresh, which rebinds all visible holders.
        notifyDataSetChanged();
    }

}
