/*
 * Shows the selected car's status in a RecyclerView, or a placeholder while no car is selected.
 * Whether the adapter exists serves as the flag for which of the two is visible. The adapter is
 * created on the first non-null car and dropped on a null car or when the view is destroyed, and
 * setupVisibility reads that state. The tab registers with AppMainScreen when its view is created,
 * replays the current car, and unregisters before the view is destroyed. Problem updates are
 * ignored here.
 */
package cz.quatano.android.oneapp.mycar.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.adapter.CarStatusAdapter;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.loader.GetContextI;
import cz.quatano.android.oneapp.mycar.screen.app.AppMainScreen;

import java.util.List;

public class AppCarStatusTab extends AddonScreen implements
        GetContextI, AppMainScreen.OnCarChangeListener {

    private RecyclerView contentView;
    private CarStatusAdapter mAdapter;
    private View placeholderView;

    /**
     * A non-null adapter means a car is being shown, so the list is visible and the placeholder is
     * hidden. Otherwise the reverse holds.
     */
    private void setupVisibility() {
        if (mAdapter != null) {
            placeholderView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view.findViewById(R.id.mycar_contentView);
        placeholderView = view.findViewById(R.id.mycar_placeholder_view);

        // Replays the current car so a tab created after the selection still shows it.
        AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
        if (mainScreen != null) {
            mainScreen.addOnCarChangeListener(this);
            onCarChanged(mainScreen.getSelectedCar());
            onCarProblemsChanged(mainScreen.getVehicleStateEntities());
        }

        setupVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen name is reported only when the tab becomes visible while attached to a
        // context.
        if (getContext() != null && isVisibleToUser) {
            ScreenNames.tagScreen(getContext(), "appmode_car_status");
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycar_app_car_status, container, false);
    }

    @Override
    public void onDestroyView() {
        AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
        if (mainScreen != null) {
            mainScreen.removeCarChangeListener(this);
        }
        // Dropping the adapter lets the next view build a fresh one and attach it to its own
        // RecyclerView.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCarChanged(@Nullable CarEntity selectedCar) {
        if (selectedCar != null) {
            // One adapter is reused across car changes, and only its car is swapped.
            if (mAdapter == null) {
                mAdapter = new CarStatusAdapter(getContext().getApplicationContext());
                contentView.setAdapter(mAdapter);
            }
            mAdapter.setCarEntity(selectedCar);
        } else {
            // A null car drops the adapter, so setupVisibility switches to the placeholder.
            mAdapter = null;
        }
        setupVisibility();
    }

    @Override
    public void onCarProblemsChanged(@Nullable List<CarVehicleStateEntity> selectedCarProblems) {
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
