/*
 * Shows a car-mode screen with eight point-of-interest category buttons and opens a fullscreen map
 * dialog for whichever category is tapped. onViewCreated sends each category icon's clicks to
 * onClick and makes each text label forward its taps to its icon, then requests location and
 * storage permissions. onClick loads the category models from PoiProvider on first use, maps the
 * clicked icon's id to an index from 0 to 7, and passes the matching model to onPoiClick.
 * onPoiClick bundles that model for CarDialogPoiMap. The screen builds no tabs.
 */
package cz.quatano.android.oneapp.poi.screen.car;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.data.PoiProvider;
import cz.quatano.android.oneapp.poi.screen.car.dialog.CarDialogPoiMap;

import java.util.List;

public class CarMainScreen extends CarModeAddonScreen implements View.OnClickListener {

    /**
     * Request code sent along with the location and storage permission request in onViewCreated.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 301;

    /**
     * Category models, null until the first click and then reused. Their order must match the
     * id-to-index mapping in onClick.
     */
    private List<AppMainScreenModel> mPoiItems;

    @Override
    public int getTabContentContainerResId() {
        // Returns 0 because the screen has no tab content container; onCreateTabs makes no tabs.
        return 0;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null; // not making tabs
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // load specific view for child
        return inflater.inflate(R.layout.poi_car_tab_poi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // category gas
        final ImageView gas = (ImageView) view.findViewById(R.id.img_gas);
        gas.setOnClickListener(this);
        final View txtGas = view.findViewById(R.id.txt_gas);
        // The label calls gas.callOnClick(), so onClick receives the icon rather than the label.
        // The label's own id would match no branch in onClick. The same pattern is used for every
        // category below.
        txtGas.setOnClickListener(v -> gas.callOnClick());

        // category restaurant
        final ImageView restaurant = (ImageView) view.findViewById(R.id.img_restaurant);
        restaurant.setOnClickListener(this);
        final View txtRestaurant = view.findViewById(R.id.txt_restaurant);
        txtRestaurant.setOnClickListener(v -> restaurant.callOnClick());

        // category monument
        final ImageView monument = (ImageView) view.findViewById(R.id.img_monument);
        monument.setOnClickListener(this);
        final View txtMonument = view.findViewById(R.id.txt_monument);
        txtMonument.setOnClickListener(v -> monument.callOnClick());

        // category ATM
        final ImageView atm = (ImageView) view.findViewById(R.id.img_atm);
        atm.setOnClickListener(this);
        final View txtAtm = view.findViewById(R.id.txt_atm);
        txtAtm.setOnClickListener(v -> atm.callOnClick());

        // category parking
        final ImageView parking = (ImageView) view.findViewById(R.id.img_parking);
        parking.setOnClickListener(this);
        final View txtParking = view.findViewById(R.id.txt_parking);
        txtParking.setOnClickListener(v -> parking.callOnClick());

        // category hotel
        final ImageView hotel = (ImageView) view.findViewById(R.id.img_hotel);
        hotel.setOnClickListener(this);
        final View txtHotel = view.findViewById(R.id.txt_hotel);
        txtHotel.setOnClickListener(v -> hotel.callOnClick());

        // category nature
        final ImageView nature = (ImageView) view.findViewById(R.id.img_nature);
        nature.setOnClickListener(this);
        final View txtNature = view.findViewById(R.id.txt_nature);
        txtNature.setOnClickListener(v -> nature.callOnClick());

        // category service
        final ImageView service = (ImageView) view.findViewById(R.id.img_service);
        service.setOnClickListener(this);
        final View txtService = view.findViewById(R.id.txt_service);
        txtService.setOnClickListener(v -> service.callOnClick());

        // request location and storage permissions
        Application.getInstance().requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, REQUEST_CODE_PERMISSIONS, (requestCode, permissions, grantResults) -> {
        });
    }

    /**
     * Trigger custom fullscreen dialog with category specified by passed model
     *
     * @param model of category clicked.
     */
    private void onPoiClick(AppMainScreenModel model) {

        final Bundle bundle = new Bundle();
        // The model is passed as a Parcelable under the dialog's ARG_POI_ITEM key, so
        // CarDialogPoiMap can read the chosen category from its arguments.
        bundle.putParcelable(CarDialogPoiMap.ARG_POI_ITEM, model);
        Application.getInstance().showFullscreenDialog(CarDialogPoiMap.class, bundle, null);
    }

    @Override
    public void onClick(View view) {

        // instance PoiProvider() for getting Items
        if (mPoiItems == null) {
            // The list is built only when a category is first clicked, not when the view is
            // created.
            mPoiItems = new PoiProvider().getPoiItemList();
        }

        // detect clicked item
        int index = -1;
        if (view.getId() == R.id.img_gas) {
            index = 0;
        } else if (view.getId() == R.id.img_restaurant) {
            index = 1;
        } else if (view.getId() == R.id.img_monument) {
            index = 2;
        } else if (view.getId() == R.id.img_atm) {
            index = 3;
        } else if (view.getId() == R.id.img_parking) {
            index = 4;
        } else if (view.getId() == R.id.img_hotel) {
            index = 5;
        } else if (view.getId() == R.id.img_nature) {
            index = 6;
        } else if (view.getId() == R.id.img_service) {
            index = 7;
        }

        // An unknown id leaves the index at -1, and the click does nothing. If the list is shorter
        // than expected, say 6 entries, nature (6) and service (7) also do nothing rather than
        // throw.
        if (index >= 0 && index < mPoiItems.size()) {
            onPoiClick(mPoiItems.get(index));
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_poi_categories";
    }
}
