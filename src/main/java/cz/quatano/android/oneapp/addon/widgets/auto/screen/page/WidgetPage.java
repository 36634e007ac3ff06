/*
 * Shows one slice of widget page entries inside a fragment. createPage stores the entries in the
 * fragment arguments, onViewCreated binds one item holder to each child of the container layout,
 * and refresh copies the stored entries into those holders. Later updates from the adapter
 * overwrite the arguments and refresh again, so the arguments bundle always records what the page
 * shows. Lifecycle callbacks and the user-visible hint pass visibility to every bound holder, and
 * onResume asks each holder to redraw.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.screen.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.WidgetPageItem;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.WidgetsAdapter;
import cz.quatano.android.oneapp.addon.widgets.auto.views.IWidgetDashboardCallback;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

/**
 * Fragment representing a page of widget dashboard views.
 */
public class WidgetPage extends BaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

    private static final String ARG_ITEMS = "items";

    private LinearLayout container;
    private boolean editMode;
    private IWidgetDashboardCallback callback;

    /**
     * Holders stay null until onViewCreated, so refresh and the visibility calls skip them before
     * the view exists.
     */
    private WidgetPageItem[] pageItems = new WidgetPageItem[WidgetsAdapter.PAGE_ITEMS];

    /**
     * Sets parcelables into fragment arguments and then creates instance of fragment.
     *
     * @param array array of page entries shown on this page
     * @return page fragment with given arguments
     */
    public static WidgetPage createPage(UserWidgetPageEntry[] array) {
        WidgetPage page = new WidgetPage();

        // A freshly built fragment has no arguments, so a bundle is attached before the entries
        // are stored.
        if (page.getArguments() == null) {
            page.setArguments(new Bundle());
        }

        page.getArguments().putParcelableArray(ARG_ITEMS, array);

        return page;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pushes the new hint to every bound holder; it may arrive before onViewCreated, when no
        // holder exists yet and nothing happens.
        informAllPagesVisibility(isVisibleToUser);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_auto_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        informAllPagesVisibility(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        informAllPagesVisibility(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // container is a LinearLayout holding the page item views
        container = (LinearLayout) view.findViewById(R.id.widgetPageContainer);
        for (int i = 0; i < pageItems.length; i++) {
            // Holder i wraps child i of the container, so the child order in the layout decides
            // which entry each dashboard view shows.
            pageItems[i] = new WidgetPageItem(container.getChildAt(i));
        }

        // Shows whatever createPage or an earlier update stored, since update may have run before
        // the view existed.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageView();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> void update(D data) {
        // Overwrites the stored entries, so a later recreation of the view shows the newest data
        // instead of the data the page was created with.
        getArguments().putParcelableArray(ARG_ITEMS, (UserWidgetPageEntry[]) data);
        refresh();
    }

    /**
     * Updates view according to last arrived data.
     */
    private void refresh() {
        UserWidgetPageEntry[] array = (UserWidgetPageEntry[]) getArguments().getParcelableArray(ARG_ITEMS);

        if (array != null) {
            // Entry i goes to holder i; a null entry makes its holder INVISIBLE, so its space in
            // the layout is kept.
            for (int i = 0; i < array.length; i++) {
                UserWidgetPageEntry item = array[i];
                final WidgetPageItem pageItem = pageItems[i];

                if (pageItem != null && item != null) {
                    pageItem.setVisibility(View.VISIBLE);
                    // editMode and callback are read at this moment, so setEditMode or setCallback
                    // reach the views only on the next refresh.
                    pageItem.setData(item, editMode, callback);
                } else if (pageItem != null) {
                    pageItem.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void setCallback(IWidgetDashboardCallback callback) {
        this.callback = callback;
    }

    /**
     * Set fragment edit mode.
     *
     * @param editMode true - edited, false - not edit mode
     */
    public void setEditMode(boolean editMode) {
        // Only stores the flag; the adapter calls this before the page refreshes, and the new mode
        // is applied then.
        this.editMode = editMode;
    }

    /**
     * Inform all page items about their visibility
     */
    private void informAllPagesVisibility(boolean visible) {
        if (pageItems != null && pageItems.length > 0) {
            for (WidgetPageItem pageItem : pageItems) {
                if (pageItem != null) {
                    pageItem.informAllWidgetVisibility(visible);
                }
            }
        }
    }

    private void updatePageView() {
        if (pageItems != null && pageItems.length > 0) {
            for (WidgetPageItem pageItem : pageItems) {
                if (pageItem != null) {
                    pageItem.update();
                }
            }
        }
    }
}
