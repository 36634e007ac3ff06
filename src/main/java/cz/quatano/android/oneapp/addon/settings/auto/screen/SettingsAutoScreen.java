/*
 * Shows the settings list on a car screen, where a PagedListView gets its rows from a CursorLoader
 * over SettingsMemoryEntity.CONTENT_URI. Each resume restarts the loader. Every finished load
 * turns the cursor into models through SettingsModelUtils and hands them to one SettingsAdapter,
 * which is created on the first load and reused after that. A load result is applied only once the
 * view exists, so results that arrive before onViewCreated are dropped.
 */
package cz.quatano.android.oneapp.addon.settings.auto.screen;

import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.auto.sdk.ui.CarLayoutManager;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import cz.quatano.android.oneapp.addon.settings.auto.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.utils.SettingsModelUtils;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

/**
 * Auto settings screen
 */
public class SettingsAutoScreen extends AutoAddonScreen implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onViewCreated and null until then, which onLoadFinished checks before touching the
     * list.
     */
    private PagedListView pagedListView;
    private SettingsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_auto_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagedListView = view.findViewById(R.id.pages);
        pagedListView.setLightMode();
        CarLayoutManager layoutManager = (CarLayoutManager) pagedListView.getRecyclerView().getLayoutManager();
        // Offset rows are turned on through the car layout manager; the cast assumes the
        // PagedListView's RecyclerView uses a CarLayoutManager.
        layoutManager.setOffsetRows(true);

        // The divider decoration's onDraw has an empty body, so no divider line is painted; the
        // item offsets it inherits are left as they are.
        pagedListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising the loader drops any earlier cursor, so coming back
        // to the screen always queries the provider again.
        getLoaderManager().restartLoader(333, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(getContext(), SettingsMemoryEntity.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && pagedListView != null) {
            // Created once and kept, so later loads only swap its models.
            if (adapter == null) {
                adapter = new SettingsAdapter(getContext());
            }

            List<ASettingsModel> list = SettingsModelUtils.createModelsFromCursor(cursor, true);

            // The adapter is attached when the list view does not hold it yet, and its models are
            // replaced on every reload.
            if (pagedListView.getRecyclerView().getAdapter() != adapter) {
                pagedListView.getRecyclerView().setAdapter(adapter);
            }

            adapter.setModels(list);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // NOP
    }

    @Override
    public void onEditAvailabilityChanged(boolean b) {
        // NOP
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_settings";
    }
}
