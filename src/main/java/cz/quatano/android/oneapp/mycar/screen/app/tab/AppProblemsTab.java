/*
 * Lists the selected car's reported problems. When there are none, it shows a placeholder whose
 * message names the car. Each problem entity is turned into a CarVehicleState entry before it is
 * handed to the adapter. Views are looked up in onCreateView, and the adapter is built in
 * onViewCreated before the tab registers with AppMainScreen and replays its state, so both
 * callbacks find an adapter. The tab unregisters in onDestroyView.
 */
package cz.quatano.android.oneapp.mycar.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.adapter.AppCarProblemsAdapter;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.loader.GetContextI;
import cz.quatano.android.oneapp.mycar.screen.app.AppMainScreen;

import java.util.ArrayList;
import java.util.List;

public class AppProblemsTab extends AddonScreen implements GetContextI, AppMainScreen.OnCarChangeListener {

    private RecyclerView mRecycler;
    private AppCarProblemsAdapter mAdapter;
    private ViewGroup mPlaceholderView;
    private TextView mEveryThingOkTxtView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before registering, because the replayed onCarChanged and
        // onCarProblemsChanged both write into it.
        mAdapter = new AppCarProblemsAdapter(getContext());
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
        if (mainScreen != null) {
            mainScreen.addOnCarChangeListener(this);
            onCarChanged(mainScreen.getSelectedCar());
            onCarProblemsChanged(mainScreen.getVehicleStateEntities());
        }

        // Chooses between the list and the placeholder from the adapter's item count after any
        // replay.
        setupVisibility();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getContext() != null && isVisibleToUser) {
            ScreenNames.tagScreen(getContext(), "appmode_car_problems");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mycar_app_car_problems, container, false);

        mRecycler = v.findViewById(R.id.recycler);
        mPlaceholderView = v.findViewById(R.id.no_problem_view);
        mEveryThingOkTxtView = v.findViewById(R.id.txt_description_error);
        return v;
    }

    @Override
    public void onDestroyView() {
        AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
        if(mainScreen != null){
            mainScreen.removeCarChangeListener(this);
        }
        super.onDestroyView();
    }

    private void setupTextIntoPlaceholder(String userReadableCarName) {
        // Builds the message from the resource text, a space and the car name.
        mEveryThingOkTxtView.setText(getText(R.string.mycar_everything_is_ok) + " " + userReadableCarName);
    }

    private void setupVisibility() {
        // The placeholder shows only when the adapter reports zero items.
        if (mAdapter.getItemCount() > 0) {
            mRecycler.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.GONE);
        } else {
            mRecycler.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each entity becomes one entry holding its warn ID and dynamic value. An empty input gives an
     * empty state, and the placeholder is shown.
     */
    private void fillUpAdapter(List<CarVehicleStateEntity> selectedCarProblems) {
        List<CarVehicleState.Entry> entries = new ArrayList<>();
        for (CarVehicleStateEntity carVehicleStateEntity : selectedCarProblems) {
            entries.add(new CarVehicleState.Entry(carVehicleStateEntity.getWarnID(), carVehicleStateEntity.getDynamicValue()));
        }
        CarVehicleState carVehicleState = new CarVehicleState(entries);
        mAdapter.setProblems(carVehicleState);
        setupVisibility();
    }

    @Override
    public void onCarChanged(@Nullable CarEntity selectedCar) {
        // The name stays null when there is no car or when the car has no readable name. In both
        // cases the generic car string is used instead.
        String name = null;
        if (selectedCar != null) {
            mAdapter.setVehicle(selectedCar.getUserReadableCarName(), selectedCar.modelName, selectedCar.getVehicleRender(getContext()));
            name = selectedCar.getUserReadableCarName();
        } else {
            // With no car, the adapter is reset to an empty name, the UNKNOWN model and no render.
            mAdapter.setVehicle("", SkodaModelEnum.UNKNOWN, null);
        }
        if (name == null) {
            name = getString(R.string.mycar_car);
        }
        setupTextIntoPlaceholder(name);
    }

    @Override
    public void onCarProblemsChanged(@Nullable List<CarVehicleStateEntity> selectedCarProblems) {
        // A null list is treated as an empty one, so the placeholder with the car name is shown.
        if (selectedCarProblems != null) {
            fillUpAdapter(selectedCarProblems);
        } else {
            fillUpAdapter(new ArrayList<>());
        }
    }


    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
