/*
 * Shows the car-mode unit settings as vertical pages of models read from the settings memory
 * content URI. onViewCreated builds the views and the adapter. Each onResume restarts the cursor
 * loader, and onLoadFinished turns the returned cursor into models for the adapter. The progress
 * bar is hidden once a load finishes, and the pager is shown only when rows came back. The cursor
 * is tied to the content URI, so later changes to that data bring a new load.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.utils.SettingsModelUtils;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.SettingsCarAdapter;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.List;

public class SettingsUnitScreen extends SettingsBaseScreen implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in initButtons and cleared in onDestroy; onLoadFinished checks these views before
     * touching them.
     */
    private VerticalPagerBundle pagerBundle;
    private SettingsCarAdapter adapter;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate layout
        return inflater.inflate(R.layout.car_fragment_settings_units, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With these references dropped, a load that finishes late returns early instead of
        // updating views that are gone.
        pagerBundle = null;
        progressBar = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButtons(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column and every row of the settings memory URI, with no selection and no
        // sort order.
        return new CursorLoader(getContext(), SettingsMemoryEntity.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Security, since destroyed should not be called before this, make sure views are available
        if (cursor == null || pagerBundle == null || progressBar == null) {
            return;
        }


        // Both views start hidden, so an empty cursor leaves neither the pager nor the spinner
        // visible.
        pagerBundle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Only show content if not empty
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            pagerBundle.setVisibility(View.VISIBLE);

            // Convert cursor into models
            adapter.setModels(SettingsModelUtils.createModelsFromCursor(cursor, false));
            // Show scroll bar only when there is more than one page
            pagerBundle.showScrollBar(adapter.getCount() > 1);
        }

        // Listen for content changes and restart loader on it's notification
        cursor.setNotificationUri(getContext().getContentResolver(), SettingsMemoryEntity.CONTENT_URI);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Initialize view's buttons
     * @param view Parent view
     */
    private void initButtons(View view) {
        adapter = new SettingsCarAdapter(getChildFragmentManager());

        pagerBundle = view.findViewById(R.id.pager_bundle);
        progressBar = view.findViewById(R.id.progress);
        pagerBundle.setAdapter(adapter);
        pagerBundle.setPageTransformer(true, new CarHomeScreenPageTransformer());
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initializing the loader drops any earlier result, so each return
        // to the screen queries again under the same fixed loader id, with this screen as the
        // callback.
        getLoaderManager().restartLoader(986, null, this);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_settings";
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
        // Do nothing
    }

    /**
     * This screen supplies no tab container id here and no tab definitions below.
     */
    @Override
    public int getTabContentContainerResId() {
        return 0;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null;
    }
}
