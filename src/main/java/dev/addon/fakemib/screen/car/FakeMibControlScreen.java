/*
 * Car-mode version of the fake MIB controls: a top spacer, a stop button, a "run in a loop"
 * checkbox, and a list of "fake_mib" asset files built in code. Tapping a file starts an
 * AssetsRide replay of "fake_mib/<name>", and the stop button stops the ride. The button's label
 * and enabled state follow AssetsRide.getActualRide(). They are refreshed on the main thread
 * whenever the MIB data client reports a state change, while the screen is registered as a
 * listener between onStart and onStop. The screen has no tabs.
 */
package dev.addon.fakemib.screen.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import dev.addon.R;
import dev.addon.fakemib.FakeMibApp;
import dev.addon.fakemib.task.AssetsRide;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("unused")
public class FakeMibControlScreen extends CarModeAddonScreen implements ClientStateListener {

    /**
     * Lives from onCreateView to onDestroyView. Code that runs outside that span must check it for
     * null.
     */
    private Button mStopButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        mStopButton = new Button(getContext());
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsRide.stopAssetsRide();
            }
        });
        // Sets the initial button state from any ride already running when the view is built.
        setupStopButton();

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText("run in a loop");
        checkBox.setTextColor(getResources().getColor(R.color.white));
        checkBox.setChecked(false);

        ListView listView = new ListView(getContext());

        try {
            // Names come back without the "fake_mib/" prefix. If this throws, the list stays
            // empty.
            String [] items = getContext().getAssets().list("fake_mib");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),  R.layout.simple_list_item_1, items);
            listView.setAdapter(adapter);
            // The loop flag is read from the checkbox at tap time, so the current tick state
            // applies to each new ride.
            listView.setOnItemClickListener((parent, view, position, id) -> AssetsRide.startAssetsRide(5000, "fake_mib/" + adapter.getItem(position), checkBox.isChecked()));
        } catch (IOException e) {
            Timber.e(e,  "Oh Shit! Could not access fake_mib in assets");
        }

        Space topSpace = new Space(getContext());
        // The spacer's height is a pixel offset from the maintenance padding dimension, which
        // pushes the controls down from the top edge.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(
                        R.dimen.mycar_screen_maintenance_padding_top));
        root.addView(topSpace, lp);

        // With weight 1.0 the list takes the height left after the spacer, button and checkbox.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        root.addView(mStopButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(checkBox, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, params);
        return root;
    }

    @Override
    public void onEditAvailabilityChanged(boolean editAvailable) {

    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        // A null tab list together with a 0 container resource id means the screen shows only the
        // view built in onCreateView.
        return null;
    }

    @Override
    public int getTabContentContainerResId() {
        return 0;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration must stay paired with the release in onStop. Otherwise callbacks keep
        // arriving after the screen stops.
        FakeMibApp.getInstance().getMibDataClient().addClientStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        FakeMibApp.getInstance().getMibDataClient().releaseClientStateListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the field lets a late state callback see the view is gone and skip the refresh.
        mStopButton = null;
    }

    private void setupStopButton() {
        // A running ride enables the button as "Stop <name>". Without one, the button is disabled.
        String ride = AssetsRide.getActualRide();
        if (ride != null) {
            mStopButton.setEnabled(true);
            mStopButton.setText("Stop " + ride);
        } else {
            mStopButton.setEnabled(false);
            mStopButton.setText("start something first");
        }
    }

    @Override
    public void onStateChanged(ClientState state) {
        // The callback thread is not assumed to be the main thread, so the refresh is posted
        // there. It is skipped if the view was destroyed in the meantime.
        ThreadUtils.runOnMainThread(() -> {
            if (mStopButton != null) {
                setupStopButton();
            }
        }, null);
    }
}
