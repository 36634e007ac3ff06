/*
 * Android Auto screen for picking a widget for one slot of a widget page. The factory stores the
 * page id, slot, size flag and page position in the arguments. onViewCreated binds the views and
 * starts a UsedWidgetsLoader; the first load result builds a WidgetsPagerAutoAdapter over the
 * paged list, and every result passes the loader's unique keys to it as a filter. The close
 * button, or arguments without a valid page id and slot, post a NewWidgetsSelectedEvent on the
 * application bus. While resumed, the screen listens for behavior changes on its AutoActivity
 * host.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.fragments;

import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.ui.CarRecyclerView;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import cz.quatano.android.oneapp.addon.widgets.Application;
import cz.quatano.android.oneapp.addon.widgets.auto.fragments.adapter.WidgetsPagerAutoAdapter;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.NewWidgetsSelectedEvent;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.loader.UsedWidgetsLoader;

/**
 * Choose widget auto fragment
 */

public class ChooseWidgetAutoFragment extends AutoAddonScreen
        implements View.OnClickListener
        , AutoActivity.AddonBehaviorChangeListener
        , LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys. ARG_PAGER_POSITION is read only in onLoadFinished to pick the initial scroll
     * row, and it defaults to 0 when absent.
     */
    public static final String ARG_PAGE_ID = "pageId";
    public static final String ARG_WIDGET_POSITION = "widgetPosition";
    public static final String ARG_BIG_WIDGETS = "bigWidgets";
    public static final String ARG_PAGE_POSITION = "pagePosition";
    public static final String ARG_PAGER_POSITION = "pagerPosition";

    private WidgetsPagerAutoAdapter adapter;
    private TextView mTextAdd;
    private View mClose;
    private PagedListView pageListView;

    /**
     * Writes into the Bundle returned by getArguments, so that Bundle must already exist on a new
     * instance. The four values are read back in onCreateLoader and onLoadFinished.
     */
    @Nullable
    public static ChooseWidgetAutoFragment getInstance(long pageId, int widgetPosition, boolean bigWidgets, int pagePosition) {
        ChooseWidgetAutoFragment fragment = new ChooseWidgetAutoFragment();

        fragment.getArguments().putLong(ARG_PAGE_ID, pageId);
        fragment.getArguments().putInt(ARG_WIDGET_POSITION, widgetPosition);
        fragment.getArguments().putBoolean(ARG_BIG_WIDGETS, bigWidgets);
        fragment.getArguments().putInt(ARG_PAGE_POSITION, pagePosition);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widgets_auto_fragment_choose_favorite, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the click listener and drops the view references so the destroyed layout is not
        // kept alive.
        mClose.setOnClickListener(null);
        mTextAdd = null;
        pageListView = null;
        // The next view builds a new adapter, so this one's receiver is released first.
        if (adapter != null) adapter.pause();
        adapter = null;

        mClose = null;
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return "aa_widgets_choose";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet at this point; onLoadFinished then resumes it itself if
        // the screen is already resumed.
        if(adapter != null) {
            adapter.resume();
        }
        // Registration here is paired with removal in onPause, so the listener is active only
        // between resume and pause.
        if(getHost() != null && getHost() instanceof AutoActivity) {
            ((AutoActivity)getHost()).addAddonBehaviorChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        if(getHost() != null && getHost() instanceof AutoActivity) {
            ((AutoActivity)getHost()).removeAddonBehaviorChangeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextAdd = (TextView) view.findViewById(R.id.txt_add_favorites);
        mClose = view.findViewById(R.id.btn_close);
        mClose.setOnClickListener(this);

        mTextAdd.setVisibility(View.INVISIBLE);

        pageListView = (PagedListView) view.findViewById(R.id.pages);
        pageListView.setLightMode();


        // The id 999 only identifies this loader within the fragment's LoaderManager;
        // onCreateLoader ignores it.
        getLoaderManager().initLoader(999, null, this);
    }

    @Override
    public void onDisableEdits(boolean disable) {
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
    }

    @Override
    public void onClick(View v) {
        Application.getInstance().getBus().post(new NewWidgetsSelectedEvent());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is built with the big-widgets flag taken from the arguments.
        return new UsedWidgetsLoader(getContext(), getArguments().getBoolean(ARG_BIG_WIDGETS));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after onDestroyView are ignored, because pageListView is null by
        // then.
        if(loader != null && loader instanceof UsedWidgetsLoader && pageListView != null) {
            // The adapter is built once per view; later loads only refresh its filter.
            if(adapter == null) {
                Bundle myArgs = getArguments();
                long pageId = myArgs.getLong(ARG_PAGE_ID, -1L);
                int position = myArgs.getInt(ARG_WIDGET_POSITION, -1);
                boolean bigWidget = myArgs.getBoolean(ARG_BIG_WIDGETS);
                int pagePosition = myArgs.getInt(ARG_PAGE_POSITION);

                // Example: with default arguments pageId is -1, so no adapter is built and the
                // branch below posts the close event instead.
                if(pageId >= 0 && position >= 0) {
                    adapter = new WidgetsPagerAutoAdapter(getContext(), getChildFragmentManager(), pageId, position, bigWidget, pagePosition);
                    CarRecyclerView rv = pageListView.getRecyclerView();
                    rv.setAdapter(adapter);
                    rv.setClickable(false);
                    // The empty onDraw paints no divider line, while DividerItemDecoration still
                    // applies its item offsets.
                    rv.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL) {
                        @Override
                        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        }
                    });

                    // onResume may have run while adapter was still null, so the resume it skipped
                    // is done here.
                    if(isResumed()) {
                        adapter.resume();
                    }

                    int scroll = getArguments().getInt(ARG_PAGER_POSITION, 0);
                    // Scrolls only to a row that exists. For example, a scroll of 3 with 2 items
                    // leaves the list at the top.
                    if(adapter.getItemCount() > scroll) {
                        pageListView.scrollToPosition(scroll);
                    }
                }
            }


            if(adapter != null) {
                // Runs on every load, so the adapter's filter follows the loader's current set of
                // used widget keys.
                adapter.setFiltered(((UsedWidgetsLoader) loader).getUniqueKeys());
            } else {
                // Returning
                this.onClick(null);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
