/*
 * A full-screen dialog that shows the detail pages of one check settings model passed in its
 * arguments. Callers build those arguments with createBundle. onViewCreated wires the pager,
 * adapter, close button and title. onActivityCreated, which runs after it in the fragment
 * lifecycle, reads the model back and fills the title and pages. The close button dismisses the
 * dialog.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.SingleCheckDetailCarAdapter;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

public class SingleCheckDetailDialog extends AddonFullscreenDialog {

    /**
     * The argument key under which createBundle stores the parcelable model and onActivityCreated
     * reads it back.
     */
    public static final String ARG_MODEL = "model";

    private VerticalPagerBundle pagerBundle;
    private SingleCheckDetailCarAdapter adapter;
    private ImageButton closeButton;
    private TextView titleView;

    /**
     * The returned bundle is meant to serve as this dialog's arguments; the model goes in as a
     * Parcelable under ARG_MODEL.
     */
    public static Bundle createBundle(CheckSettingsModel item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_MODEL, item);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_car_detail_dialog, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments nothing is filled in, and the views keep their layout defaults.
        if (bundle != null) {

            final CheckSettingsModel model = bundle.getParcelable(ARG_MODEL);
            if (model != null) {

                titleView.setText(model.getDetailTitle());

                // Load content, if initialized
                if (adapter != null) {

                    pagerBundle.setVisibility(View.VISIBLE);
                    adapter.setModel(model);
                    // Show scroll bar only when there is more than one page
                    pagerBundle.showScrollBar(adapter.getCount() > 1);
                }
            }
            else {
                // Model was null, hide details pager
                pagerBundle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagerBundle = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made for each view creation; its pages come from the model set later in
        // onActivityCreated.
        adapter = new SingleCheckDetailCarAdapter(getChildFragmentManager());

        pagerBundle = view.findViewById(R.id.pager_bundle);
        pagerBundle.setAdapter(adapter);
        pagerBundle.setPageTransformer(true, new CarHomeScreenPageTransformer());

        closeButton = view.findViewById(R.id.closeButton);
        // Dismisses through the settings addon's application instance.
        closeButton.setOnClickListener((v) -> dismiss(Application.getInstance()));

        titleView = view.findViewById(R.id.title);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        // Returns no value, unlike the fixed string the units screen returns.
        return null;
    }
}
