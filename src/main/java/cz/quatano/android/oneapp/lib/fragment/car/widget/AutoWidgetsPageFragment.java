/*
 * Shows one page of user-chosen add-on widgets in two halves, each holding one big widget or up to
 * four small ones, with add and delete controls in edit mode. A cursor loader keyed by the page id
 * in the arguments delivers the page entry; onLoadFinished stores it in mPageEntry and updateView
 * places widget instances through showWidget and resolveSmallWidgets. Page views are inflated
 * asynchronously, so every view field is null until the inflation callback binds them, attaches
 * listeners and starts the loader. Delete clicks write a null slot value, add clicks open a
 * chooser, and visibility changes go to the widgets and to the host AutoWidgetFragment.
 */
package cz.quatano.android.oneapp.lib.fragment.car.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.loader.WidgetsPageCursorLoader;
import cz.quatano.android.oneapp.lib.ui.DeleteRelativeLayout;
import cz.quatano.android.oneapp.lib.ui.EditCompleteWidgetView;
import cz.quatano.android.oneapp.lib.ui.square.SquareFrameLayout;
import cz.quatano.android.oneapp.lib.utils.FragmentUtils;

import timber.log.Timber;

/**
 * Fragment for a single widgets page in {@link AutoWidgetFragment}
 */
public class AutoWidgetsPageFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        RefreshableFragmentPagerAdapter.UpdatablePage, AddonWidgetHost {

    /**
     * Keys into the fragment's arguments bundle. Both the page id and the edit-mode flag are read
     * back from the bundle on every use rather than cached in fields, so setEditMode and update
     * change them by rewriting the bundle.
     */
    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_EDIT_MODE = "editMode";

    /**
     * Left half: a big square slot, an overlay shown when the half is empty in edit mode, and four
     * small slots, each with a square frame for the widget, an add image and a delete wrapper. All
     * are null until the asynchronous inflation binds them, and again after onDestroyView.
     */
    SquareFrameLayout   mLeftBigLayout;
    private EditCompleteWidgetView mLeftCompleteEdit;
    private SquareFrameLayout   mLeftTopLeftLayout;
    ImageView           mLeftTopLeftAdd;
    private DeleteRelativeLayout mLeftTopLeftDelete;
    private SquareFrameLayout   mLeftTopRightLayout;
    ImageView           mLeftTopRightAdd;
    private DeleteRelativeLayout mLeftTopRightDelete;
    private SquareFrameLayout   mLeftBottomRightLayout;
    ImageView           mLeftBottomRightAdd;
    private DeleteRelativeLayout mLeftBottomRightDelete;
    private SquareFrameLayout   mLeftBottomLeftLayout;
    ImageView           mLeftBottomLeftAdd;
    private DeleteRelativeLayout mLeftBottomLeftDelete;
    private DeleteRelativeLayout mLeftBigDelete;

    /**
     * Right half, mirroring the left fields; its widget ids use indexes 5 to 9 instead of 0 to 4.
     */
    SquareFrameLayout   mRightBigLayout;
    private EditCompleteWidgetView mRightCompleteEdit;
    private SquareFrameLayout   mRightTopLeftLayout;
    ImageView           mRightTopLeftAdd;
    private DeleteRelativeLayout mRightTopLeftDelete;
    private SquareFrameLayout   mRightTopRightLayout;
    ImageView           mRightTopRightAdd;
    private DeleteRelativeLayout mRightTopRightDelete;
    private SquareFrameLayout   mRightBottomRightLayout;
    ImageView           mRightBottomRightAdd;
    private DeleteRelativeLayout mRightBottomRightDelete;
    private SquareFrameLayout   mRightBottomLeftLayout;
    ImageView           mRightBottomLeftAdd;
    private DeleteRelativeLayout mRightBottomLeftDelete;
    private DeleteRelativeLayout mRightBigDelete;

    /**
     * Spinner found in the placeholder layout rather than in the page layout; updateView hides it
     * once a page entry is present.
     */
    private ProgressBar mProgressBar;

    /**
     * Last non-null entry delivered by the loader. It is not cleared in onDestroyView, so a
     * recreated view draws it at once in the inflation callback, before the loader reports again.
     */
    @Nullable
    private UserWidgetPageEntry mPageEntry;

    /**
     * Set in onDestroyView and reset in onCreateView; the asynchronous inflation callback checks
     * it so that a layout finishing after the view was torn down is neither bound nor attached.
     */
    private boolean mDestroyView = false;

    /**
     * Static factory method to get new instance of this fragment
     * @param pageId Id of user page to show
     * @param editMode If page starts in edit mode
     * @return Instance of AutoWidgetsPageFragment
     */
    public static AutoWidgetsPageFragment getInstance(long pageId, boolean editMode){

        // Arguments are written straight into getArguments() of the new instance, so the bundle
        // must already exist right after construction; a null bundle would throw here.
        AutoWidgetsPageFragment fragment = new AutoWidgetsPageFragment();
        fragment.getArguments().putLong(ARG_PAGE_ID, pageId);
        fragment.getArguments().putBoolean(ARG_EDIT_MODE, editMode);
        return fragment;
    }

    /**
     * Update widget page view based on input data
     */
    private void updateView(){

        // The view fields are bound only in the inflation callback and cleared in onDestroyView,
        // and mLeftBigDelete stands in for all of them, so calls from onResume, setEditMode or
        // onLoadFinished outside that window do nothing.
        if(mLeftBigDelete != null) {

            if (mPageEntry != null) {

                // The spinner is hidden only once an entry exists; with no entry it keeps whatever
                // visibility it has.
                mProgressBar.setVisibility(View.GONE);
                mLeftBigDelete.setVisibility(View.VISIBLE);
                mRightBigDelete.setVisibility(View.VISIBLE);

                // left big widget is on, small widgets in such case are turned off
                final String leftBigWidgetValue = mPageEntry.getLeftBigWidget();
                // A big widget takes the whole half: the four small slots of that half are emptied
                // by showWidget with a null name, their delete wrappers are hidden and the
                // empty-half overlay is hidden.
                if (leftBigWidgetValue != null) {

                    // The big delete button follows the current edit-mode flag read from the
                    // arguments.
                    mLeftBigDelete.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
                    mLeftBigLayout.setVisibility(View.VISIBLE);

                    // Widget id indexes: 0 is the left big slot, 1 to 4 the left small slots, 5
                    // the right big slot and 6 to 9 the right small slots.
                    showWidget(mLeftBigLayout, mLeftBigDelete, leftBigWidgetValue, true, getWidgetId(0));
                    showWidget(mLeftTopLeftLayout, mLeftTopLeftDelete, null, false, getWidgetId(1));
                    showWidget(mLeftTopRightLayout, mLeftTopRightDelete, null, false, getWidgetId(2));
                    showWidget(mLeftBottomRightLayout, mLeftBottomRightDelete, null, false, getWidgetId(3));
                    showWidget(mLeftBottomLeftLayout, mLeftBottomLeftDelete, null, false, getWidgetId(4));
                    mLeftCompleteEdit.setVisibility(View.INVISIBLE);

                    mLeftTopLeftDelete.setVisibility(View.INVISIBLE);
                    mLeftTopRightDelete.setVisibility(View.INVISIBLE);
                    mLeftBottomRightDelete.setVisibility(View.INVISIBLE);
                    mLeftBottomLeftDelete.setVisibility(View.INVISIBLE);

                } else {

                    // Left big widget is off, small widgets take over the control
                    showWidget(mLeftBigLayout, mLeftBigDelete, null, true, getWidgetId(0));
                    mLeftBigDelete.showDeleteButton(false);
                    mLeftBigLayout.setVisibility(View.INVISIBLE);

                    // The left small widgets use idStart 0, so their ids come from indexes 1 to 4.
                    resolveSmallWidgets(mPageEntry.getLeftSmallWidgets(), mLeftCompleteEdit, mLeftTopLeftDelete, mLeftTopLeftLayout, mLeftTopLeftAdd,
                            mLeftTopRightDelete, mLeftTopRightLayout, mLeftTopRightAdd, mLeftBottomRightDelete, mLeftBottomRightLayout, mLeftBottomRightAdd,
                            mLeftBottomLeftDelete, mLeftBottomLeftLayout, mLeftBottomLeftAdd, 0);
                }

                // right big widget is on, small widgets in such case are turned off
                final String rightBigWidgetValue = mPageEntry.getRightBigWidget();
                // The right half follows the same rules as the left, with idStart 5 giving indexes
                // 6 to 9 for its small slots.
                if (rightBigWidgetValue != null) {

                    mRightBigDelete.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
                    mRightBigLayout.setVisibility(View.VISIBLE);

                    showWidget(mRightBigLayout, mRightBigDelete, rightBigWidgetValue, true, getWidgetId(5));
                    showWidget(mRightTopLeftLayout, mRightTopLeftDelete, null, false, getWidgetId(6));
                    showWidget(mRightTopRightLayout, mRightTopRightDelete, null, false, getWidgetId(7));
                    showWidget(mRightBottomRightLayout, mRightBottomRightDelete, null, false, getWidgetId(8));
                    showWidget(mRightBottomLeftLayout, mRightBottomLeftDelete, null, false, getWidgetId(9));
                    mRightCompleteEdit.setVisibility(View.INVISIBLE);

                    mRightTopLeftDelete.setVisibility(View.INVISIBLE);
                    mRightTopRightDelete.setVisibility(View.INVISIBLE);
                    mRightBottomRightDelete.setVisibility(View.INVISIBLE);
                    mRightBottomLeftDelete.setVisibility(View.INVISIBLE);

                } else {

                    // Right big widget is off, small widgets take over the control
                    showWidget(mRightBigLayout, mRightBigDelete, null, true, getWidgetId(5));
                    mRightBigDelete.showDeleteButton(false);
                    mRightBigLayout.setVisibility(View.INVISIBLE);

                    resolveSmallWidgets(mPageEntry.getRightSmallWidgets(), mRightCompleteEdit, mRightTopLeftDelete, mRightTopLeftLayout, mRightTopLeftAdd,
                            mRightTopRightDelete, mRightTopRightLayout, mRightTopRightAdd, mRightBottomRightDelete, mRightBottomRightLayout, mRightBottomRightAdd,
                            mRightBottomLeftDelete, mRightBottomLeftLayout, mRightBottomLeftAdd, 5);
                }

            } else {

                // Without an entry all ten slots are emptied and both big delete wrappers hidden;
                // the small delete wrappers keep whatever visibility they already had.
                showWidget(mLeftBigLayout, mLeftBigDelete, null, true, getWidgetId(0));
                showWidget(mLeftTopLeftLayout, mLeftTopLeftDelete, null, false, getWidgetId(1));
                showWidget(mLeftTopRightLayout, mLeftTopRightDelete, null, false, getWidgetId(2));
                showWidget(mLeftBottomRightLayout, mLeftBottomRightDelete, null, false, getWidgetId(3));
                showWidget(mLeftBottomLeftLayout, mLeftBottomLeftDelete, null, false, getWidgetId(4));
                mLeftBigDelete.setVisibility(View.INVISIBLE);

                showWidget(mRightBigLayout, mRightBigDelete, null, true, getWidgetId(5));
                showWidget(mRightTopLeftLayout, mRightTopLeftDelete, null, false, getWidgetId(6));
                showWidget(mRightTopRightLayout, mRightTopRightDelete, null, false, getWidgetId(7));
                showWidget(mRightBottomRightLayout, mRightBottomRightDelete, null, false, getWidgetId(8));
                showWidget(mRightBottomLeftLayout, mRightBottomLeftDelete, null, false, getWidgetId(9));
                mRightBigDelete.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Get Widget id based on page id argument and provided index
     * @return Numeric representation of widget position in form PAGEID * 10 + POSITION
     */
    private int getWidgetId(int index){
        // The page id is cast to int before being multiplied, and the slot index becomes the last
        // decimal digit. Example: page 7, index 3 gives 73, and the right big slot (index 5) gives
        // 75. With no page id stored the default -1 gives -10 plus the index, so index 0 yields
        // -10.
        return (int)getArguments().getLong(ARG_PAGE_ID, -1)*10 + index;
    }

    /**
     * Release {@link AddonWidget} from view parent if attached
     * @param widget Widget to be released from Parent
     */
    @Override
    public void releaseWidget(AddonWidget widget) {

        // A null widget, or one whose parent is not a ViewGroup, is left as it is; otherwise the
        // widget is only detached from its parent and nothing else about it changes here.
        if(widget != null) {

            final ViewParent parent = widget.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(widget);
            }
        }
    }

    /**
     * Create instance of {@link WidgetComponent} component to show in provided {@link SquareFrameLayout}
     * If there is an existing widget view, then find if it can be reused
     * @param layout SquareFrameLayout to insert the widget into
     * @param widgetClassName Class name of Widget to display
     * @param big If big widget or small widget is to be searched
     * @param id Id of Widget which is placed in {@link SquareFrameLayout}
     */
    private void showWidget(SquareFrameLayout layout, DeleteRelativeLayout deleteLayout, @Nullable String widgetClassName, boolean big, int id){

        // First works out whether the frame already holds a reusable widget, then either clears
        // the frame (empty name), hands the slot to its delete wrapper (unknown class), keeps the
        // current widget (same class) or replaces it with a fresh instance.
        AddonWidget oldWidget;

        // In case that current widget in view can be found in Layout children
        if(layout.getChildCount() > 0){

            // Solve possible errors
            if(layout.getChildCount() != 1) {
                // Removing index 0 size-1 times leaves only the last child. Example: with three
                // children there are two removals, and the original third child remains at index 0
                // to be checked below.
                int size = layout.getChildCount();
                Timber.e("Multiple children (%d) in Widget FrameLayout", size);
                for (int i = 0; i < size - 1; i++) {
                    layout.removeViewAt(0);
                }
            }

            View child = layout.getChildAt(0);

            if(child instanceof AddonWidget){
                oldWidget = (AddonWidget) child;
            } else {
                // A non-widget child is logged and removed, leaving the frame empty with nothing
                // to reuse.
                Timber.e("Widget FrameLayout hosts non Widget View %s", child.getClass().getName());
                layout.removeView(child);
                oldWidget = null;
            }

        } else {

            // No view can be recycled
            oldWidget = null;
        }

        WidgetComponent newWidgetComponent;

        // TextUtils.isEmpty treats both null and "" as no widget, so either value clears the slot.
        if(TextUtils.isEmpty(widgetClassName)){

            // No widget is intended to be shown. Release all views
            if(oldWidget != null){
                // Only the existing widget is detached; the frame's own visibility is left to the
                // caller.
                releaseWidget(oldWidget);
            }

        } else {

            // Tries to get a Widget from Widget Manager
            if (big) {
                // The big flag picks which manager is asked, so the same class name is looked up
                // separately for big and small slots.
                newWidgetComponent = App.getInstance().getAddonManager().getBigWidgetManager().findWidgetComponent(widgetClassName);
            } else {
                newWidgetComponent = App.getInstance().getAddonManager().getSmallWidgetManager().findWidgetComponent(widgetClassName);
            }

            // Widget component is not available anymore, delete it from the page
            if(newWidgetComponent == null){
                // When the chosen manager does not know the class name, control passes to the
                // delete wrapper's own click handler with a null view, and no widget is added.
                deleteLayout.onClick(null);
                return;
            }

            // Check for potential old widget
            if (oldWidget != null){

                final String name = oldWidget.getClass().getName();
                // Reuse is decided by comparing the live widget's runtime class name with the
                // component's class name. On a match the existing instance, with its state, stays
                // in place and no visibility call is made.
                if (TextUtils.equals(name, newWidgetComponent.getClassName())) {

                    // New widget equals the currently shown one, returning
                    return;
                }
            }

            // New widget to be added to view hierarchy
            layout.removeAllViews();
            // Any other content is removed first, then a new instance is created for this host
            // with the slot's id and told whether the page is currently the visible one in the
            // pager.
            layout.addView(newWidgetComponent.getComponentInstance(getContext(), this, id, false));
            informWidgetVisibility(layout, getUserVisibleHint());
        }
    }

    /**
     * Utility method which performs check of array Nulls
     * @param sources Input array to check nulls within
     * @return True if all array fields are null, false if at least one field is not null
     */
    private boolean containsOnlyNulls(String[] sources){

        // An empty array has no non-null item and so yields true; an empty string counts as a
        // value.
        for(String item : sources){
            if(item != null){
                return false;
            }
        }

        // All sources are nulls
        return true;
    }

    /**
     * Resolve all possible small widgets, if any are present
     * @param sources String array representation of small Widgets
     */
    private void resolveSmallWidgets(String[] sources, EditCompleteWidgetView completeEdit, DeleteRelativeLayout topLeftDelete, SquareFrameLayout topLeftLayout, ImageView topLeftAdd,
                                       DeleteRelativeLayout topRightDelete, SquareFrameLayout topRightLayout, ImageView topRightAdd,
                                       DeleteRelativeLayout bottomRightDelete, SquareFrameLayout bottomRightLayout, ImageView bottomRightAdd,
                                       DeleteRelativeLayout bottomLeftDelete, SquareFrameLayout bottomLeftLayout, ImageView bottomLeftAdd, int idStart){

        // Entries are used only when there are exactly four of them and at least one is non-null,
        // in the order top-left, top-right, bottom-right, bottom-left. Slot ids use idStart plus 1
        // to 4, so idStart 0 gives indexes 1 to 4 and idStart 5 gives 6 to 9. A null array, a
        // wrong length or all nulls falls to the empty branch.
        if(sources != null && sources.length == 4 && !containsOnlyNulls(sources)){

            // With at least one small widget set, the overlay is hidden and each slot shows either
            // its widget or its add button.
            completeEdit.setVisibility(View.INVISIBLE);

            resolveSmallWidget(sources[0], topLeftDelete,  topLeftLayout, topLeftAdd, getWidgetId(idStart+1));
            resolveSmallWidget(sources[1], topRightDelete, topRightLayout, topRightAdd, getWidgetId(idStart+2));
            resolveSmallWidget(sources[2], bottomRightDelete, bottomRightLayout, bottomRightAdd, getWidgetId(idStart+3));
            resolveSmallWidget(sources[3], bottomLeftDelete,  bottomLeftLayout, bottomLeftAdd, getWidgetId(idStart+4));

        } else {

            // With no small widget the whole half is empty: the overlay appears only in edit mode,
            // all four frames are cleared and their delete wrappers hidden.
            completeEdit.setVisibility(getArguments().getBoolean(ARG_EDIT_MODE) ? View.VISIBLE : View.INVISIBLE);

            showWidget(topLeftLayout, topLeftDelete, null, false, getWidgetId(idStart+1));
            showWidget(topRightLayout, topRightDelete, null, false, getWidgetId(idStart+2));
            showWidget(bottomRightLayout, bottomRightDelete, null, false, getWidgetId(idStart+3));
            showWidget(bottomLeftLayout, bottomLeftDelete, null, false, getWidgetId(idStart+4));

            topLeftDelete.setVisibility(View.INVISIBLE);
            topRightDelete.setVisibility(View.INVISIBLE);
            bottomRightDelete.setVisibility(View.INVISIBLE);
            bottomLeftDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Try to resolve Small Widget by provided class name and set it to its proper layout
     * @param widgetClassName Class name of Widget class to show
     * @param deleteLayout Layout intended to hold the Delete button
     * @param layout Layout intended to hold the Widget View
     * @param addView Image View which represents the Add button
     */
    private void resolveSmallWidget(String widgetClassName, DeleteRelativeLayout deleteLayout, SquareFrameLayout layout, ImageView addView, int id){

        // The frame content is settled first through showWidget; the branches below only set the
        // visibility of the wrapper, the frame and the add image.
        showWidget(layout, deleteLayout, widgetClassName, false, id);

        if(widgetClassName != null){

            // A filled slot shows its frame and hides the add image; its delete button appears
            // only in edit mode.
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
            layout.setVisibility(View.VISIBLE);
            addView.setVisibility(View.INVISIBLE);

        } else {

            // An empty slot in edit mode shows the add image in place of the hidden frame, with
            // the wrapper visible but its delete button off. Outside edit mode the whole wrapper
            // is hidden.
            if(getArguments().getBoolean(ARG_EDIT_MODE)){

                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.showDeleteButton(false);
                layout.setVisibility(View.INVISIBLE);
                addView.setVisibility(View.VISIBLE);

            } else {

                deleteLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Switch between different edit modes
     * @param editable If editable or not
     */
    public void setEditMode(boolean editable){

        // The flag is written to the arguments before updateView, which reads it from there. If
        // the views are not bound yet, only the flag changes; the host is notified either way.
        getArguments().putBoolean(ARG_EDIT_MODE, editable);
        updateView();
        notifyHostAboutPageState();
    }

    /**
     * Click interface
     */
    @Override
    public void onClick(View v) {

        // Which position is changing
        int page = -1;

        // Big view changing
        boolean big = false;

        // New value is null
        boolean nullValue = true;

        // Each view id maps to a slot position and a big flag: delete wrappers clear the slot,
        // while add images and big frames open the chooser. Big positions are 0 for the left half
        // and 1 for the right. Small positions run 0 to 3 on the left and 4 to 7 on the right, in
        // the same corner order as resolveSmallWidgets.
        if(v.getId() == R.id.left_big_delete){
            nullValue = true;
            page = 0;
            big = true;
        } else if(v.getId() == R.id.left_top_left_delete){
            nullValue = true;
            page = 0;
        } else if(v.getId() == R.id.left_top_right_delete){
            nullValue = true;
            page = 1;
        } else if(v.getId() == R.id.left_bottom_right_delete){
            nullValue = true;
            page = 2;
        } else if(v.getId() == R.id.left_bottom_left_delete){
            nullValue = true;
            page = 3;
        } else if(v.getId() == R.id.right_big_delete){
            nullValue = true;
            page = 1;
            big = true;
        } else if(v.getId() == R.id.right_top_left_delete){
            nullValue = true;
            page = 4;
        } else if(v.getId() == R.id.right_top_right_delete){
            nullValue = true;
            page = 5;
        } else if(v.getId() == R.id.right_bottom_right_delete){
            nullValue = true;
            page = 6;
        } else if(v.getId() == R.id.right_bottom_left_delete){
            nullValue = true;
            page = 7;
        } else if(v.getId() == R.id.left_big_layout){
            nullValue = false;
            page = 0;
            big = true;
        } else if(v.getId() == R.id.left_top_left_add){
            nullValue = false;
            page = 0;
        } else if(v.getId() == R.id.left_top_right_add){
            nullValue = false;
            page = 1;
        } else if(v.getId() == R.id.left_bottom_right_add){
            nullValue = false;
            page = 2;
        } else if(v.getId() == R.id.left_bottom_left_add){
            nullValue = false;
            page = 3;
        } else if(v.getId() == R.id.right_big_layout){
            nullValue = false;
            page = 1;
            big = true;
        } else if(v.getId() == R.id.right_top_left_add){
            nullValue = false;
            page = 4;
        } else if(v.getId() == R.id.right_top_right_add){
            nullValue = false;
            page = 5;
        } else if(v.getId() == R.id.right_bottom_right_add){
            nullValue = false;
            page = 6;
        } else if(v.getId() == R.id.right_bottom_left_add){
            nullValue = false;
            page = 7;
        }

        if (nullValue) {

            // Get table Id
            long tableId = getArguments().getLong(ARG_PAGE_ID, -1L);
            if (mPageEntry != null) {

                // Try to find previous Widget
                String prevWidget = mPageEntry.getWidgetAtposition(page, big);
                if (prevWidget != null) {

                    WidgetComponent widgetComponent;
                    if (big) {
                        widgetComponent = App.getInstance().getAddonManager().getBigWidgetManager().findWidgetComponent(prevWidget);
                    } else {
                        widgetComponent = App.getInstance().getAddonManager().getSmallWidgetManager().findWidgetComponent(prevWidget);
                    }
                }
            }

            // The slot is cleared by writing a null value asynchronously for this page id,
            // position and big flag. The view is not changed here and catches up when the loader
            // delivers the updated entry; a false return only produces a log entry.
            if (!UserWidgetPageUtils.setWidgetAsync(getContext(), tableId, page, big, null)) {
                Timber.e("Could not start update of widget page with parameters ID: %d Position: %d BigWidget: %b, Value null", tableId, page, big);
            }

            // Don't wait for data to load from loader, notify widget that it is deleted
            // If any item is deleted than get SquareFrameLayout which holds the deleting widget
            if(v instanceof ViewGroup) {
                // For immediate feedback the wrapper's first child is expected to be the widget
                // frame. If that frame holds a widget, the widget is told it is hidden and then
                // that it was deleted, before the data change reaches the view. Views that do not
                // have this shape are skipped.
                final ViewGroup deleteView = (ViewGroup) v;

                if (deleteView.getChildCount() > 0 && deleteView.getChildAt(0) instanceof SquareFrameLayout) {
                    final SquareFrameLayout widgetLayout = (SquareFrameLayout) deleteView.getChildAt(0);

                    // If there is a Widget child in it, then hide the widget and notify that it is deleted
                    if (widgetLayout.getChildCount() > 0 && widgetLayout.getChildAt(0) instanceof AddonWidget) {
                        ((AddonWidget) widgetLayout.getChildAt(0)).onVisibilityChanged(false);
                        ((AddonWidget) widgetLayout.getChildAt(0)).onWidgetDeleted();
                    }
                }
            }

        } else {

            // Adding a widget opens ChooseWidgetFragment in R.id.container through the child
            // fragment manager, passing this page id, the slot position and the big flag.
            FragmentUtils.replaceFragments(getChildFragmentManager(), new int[]{R.id.container},
                    new BaseCoreFragment[]{ChooseWidgetFragment.getInstance(getArguments().getLong(ARG_PAGE_ID), page, big)},
                    null, true, null);
        }
    }

    /**
     * Create new instance of {@link Loader} of {@link UserWidgetPageEntry} from database
     * @param id Id of loader, must be {@link R.id#loader_widget}
     * @param args Input arguments to define criteria for Loader
     * @return Loader responsible for fetching {@link UserWidgetPageEntry} from database
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored. The page id is read from the arguments when the
        // loader is created, which is why update rewrites the argument before restarting the
        // loader.
        return new WidgetsPageCursorLoader(getContext(), getArguments().getLong(ARG_PAGE_ID));
    }

    /**
     * Get WidgetPageEntry from Loader to update UI
     * @param loader {@link WidgetsPageCursorLoader} that represents query
     * @param data Cursor to transform into {@link UserWidgetPageEntry}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The entry is taken from the loader's getEntry, not from the cursor passed in. A null
        // entry keeps the previous mPageEntry and view, but the host is still notified.
        if(loader != null){
            if(loader instanceof WidgetsPageCursorLoader){

                final UserWidgetPageEntry entry = ((WidgetsPageCursorLoader)loader).getEntry();

                if(entry != null){
                    mPageEntry = entry;
                    updateView();
                }

                // Notify hosting Fragment about page state
                notifyHostAboutPageState();
            }
        }
    }

    /**
     * Nothing is released on reset; mPageEntry keeps the last entry.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Notify hosting Fragment that state of current fragment is changed
     */
    private void notifyHostAboutPageState(){
        // Reports true only when an entry exists and isEmpty says so; a missing entry reports
        // false. A page that is hidden in the pager, or hosted by anything other than
        // AutoWidgetFragment, reports nothing.
        final Fragment parent = getParentFragment();

        // Only the page visible to the user notifies its host
        if(parent != null && parent instanceof AutoWidgetFragment){

            if(getUserVisibleHint()) {
                ((AutoWidgetFragment) parent).onWidgetsPageChange(mPageEntry != null && mPageEntry.isEmpty());
            }
        }
    }


    /**
     * Update method for {@link RefreshableFragmentPagerAdapter.UpdatablePage}
     * Called if FragmentState has changed or instance can be recycled
     * @param data Recyclable data. Must be {@link Long} type.
     */
    @Override
    public <D> void update(D data) {

        // Only Long data is handled and anything else is ignored. A page id equal to the current
        // one does nothing, so a recycled page with the same id keeps its loaded data.
        if(Long.class.isInstance(data)){

            long newPageId = (Long) data;

            // Just reset Loader if ID is new
            if(getArguments().getLong(ARG_PAGE_ID) != newPageId){

                getArguments().putLong(ARG_PAGE_ID, newPageId);
                // The new id goes into the arguments first because onCreateLoader reads it from
                // there; restartLoader then builds a fresh loader and forceLoad starts the query.
                getLoaderManager().restartLoader(R.id.loader_widget, null, this).forceLoad();
            }
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this when pages change. Widgets are informed and, through
        // informAllWidgetVisibility, the host is notified; that notification only takes effect if
        // this page is now the visible one. Before the views exist, the null layouts are skipped.
        super.setUserVisibleHint(isVisibleToUser);
        informAllWidgetVisibility(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate placeholder layout with progress, the page content is inflated asynchronously
        final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.car_fragment_async_page_loader, container, false);

        // A fresh view cycle clears the flag set by any earlier onDestroyView.
        mDestroyView = false;

        // Layout inflation
        final AutoWidgetsPageFragment fragment = this;
        // Inflation runs off the main thread and the callback runs later on it, adding the result
        // into the placeholder that is returned below.
        new AsyncLayoutInflater(inflater.getContext()).inflate(R.layout.car_fragment_widgets_page, view, (inflatedView, resid, parent) -> {
            // Binding is skipped entirely if the view was destroyed before inflation finished.
            if (!fragment.mDestroyView) {

                fragment.mLeftBigLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.left_big_layout);
                fragment.mLeftCompleteEdit = (EditCompleteWidgetView) inflatedView.findViewById(R.id.left_complete_edit);
                fragment.mLeftTopLeftLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.left_top_left_layout);
                fragment.mLeftTopLeftAdd = (ImageView) inflatedView.findViewById(R.id.left_top_left_add);
                fragment.mLeftTopLeftDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.left_top_left_delete);
                fragment.mLeftTopRightLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.left_top_right_layout);
                fragment.mLeftTopRightAdd = (ImageView) inflatedView.findViewById(R.id.left_top_right_add);
                fragment.mLeftTopRightDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.left_top_right_delete);
                fragment.mLeftBottomRightLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.left_bottom_right_layout);
                fragment.mLeftBottomRightAdd = (ImageView) inflatedView.findViewById(R.id.left_bottom_right_add);
                fragment.mLeftBottomRightDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.left_bottom_right_delete);
                fragment.mLeftBottomLeftLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.left_bottom_left_layout);
                fragment.mLeftBottomLeftAdd = (ImageView) inflatedView.findViewById(R.id.left_bottom_left_add);
                fragment.mLeftBottomLeftDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.left_bottom_left_delete);
                fragment.mLeftBigDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.left_big_delete);

                fragment.mRightBigLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.right_big_layout);
                fragment.mRightCompleteEdit = (EditCompleteWidgetView) inflatedView.findViewById(R.id.right_complete_edit);
                fragment.mRightTopLeftLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.right_top_left_layout);
                fragment.mRightTopLeftAdd = (ImageView) inflatedView.findViewById(R.id.right_top_left_add);
                fragment.mRightTopLeftDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.right_top_left_delete);
                fragment.mRightTopRightLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.right_top_right_layout);
                fragment.mRightTopRightAdd = (ImageView) inflatedView.findViewById(R.id.right_top_right_add);
                fragment.mRightTopRightDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.right_top_right_delete);
                fragment.mRightBottomRightLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.right_bottom_right_layout);
                fragment.mRightBottomRightAdd = (ImageView) inflatedView.findViewById(R.id.right_bottom_right_add);
                fragment.mRightBottomRightDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.right_bottom_right_delete);
                fragment.mRightBottomLeftLayout = (SquareFrameLayout)inflatedView.findViewById(R.id.right_bottom_left_layout);
                fragment.mRightBottomLeftAdd = (ImageView) inflatedView.findViewById(R.id.right_bottom_left_add);
                fragment.mRightBottomLeftDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.right_bottom_left_delete);
                fragment.mRightBigDelete = (DeleteRelativeLayout) inflatedView.findViewById(R.id.right_big_delete);

                // The spinner belongs to the placeholder, not to the inflated page, so it is
                // looked up on the outer view.
                fragment.mProgressBar = (ProgressBar)view.findViewById(R.id.progress);

                // Inserted at index 0 so the page is drawn beneath the placeholder's existing
                // children, such as the spinner.
                parent.addView(inflatedView, 0);

                // This runs before the loader starts and draws the mPageEntry kept from an earlier
                // view, or the empty state if there is none. The loader is started only at the end
                // of this callback, after every view is bound, so each onLoadFinished finds the
                // views in place.
                updateView();

                // The overlay's five areas reuse onClick with the matching add image or big frame,
                // so the same id-to-position mapping applies; the centre area opens the chooser
                // for the big slot.
                fragment.mLeftCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
                    @Override
                    public void onTopLeftClick() {
                        onClick(mLeftTopLeftAdd);
                    }

                    @Override
                    public void onTopRightClick() {
                        onClick(mLeftTopRightAdd);
                    }

                    @Override
                    public void onBottomRightClick() {
                        onClick(mLeftBottomRightAdd);
                    }

                    @Override
                    public void onBottomLeftClick() {
                        onClick(mLeftBottomLeftAdd);
                    }

                    @Override
                    public void onCenterClick() {
                        onClick(mLeftBigLayout);
                    }
                });

                fragment.mRightCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
                    @Override
                    public void onTopLeftClick() {
                        onClick(mRightTopLeftAdd);
                    }

                    @Override
                    public void onTopRightClick() {
                        onClick(mRightTopRightAdd);
                    }

                    @Override
                    public void onBottomRightClick() {
                        onClick(mRightBottomRightAdd);
                    }

                    @Override
                    public void onBottomLeftClick() {
                        onClick(mRightBottomLeftAdd);
                    }

                    @Override
                    public void onCenterClick() {
                        onClick(mRightBigLayout);
                    }
                });

                // All of the remove Button click listeners
                fragment.mLeftBigDelete.setOnClickListener(fragment);
                // Delete wrappers and add images share this fragment as their listener. The big
                // frames get no listener here and are reached only through the overlay's centre
                // area.
                fragment.mLeftTopLeftDelete.setOnClickListener(fragment);
                fragment.mLeftTopRightDelete.setOnClickListener(fragment);
                fragment.mLeftBottomRightDelete.setOnClickListener(fragment);
                fragment.mLeftBottomLeftDelete.setOnClickListener(fragment);
                fragment.mRightBigDelete.setOnClickListener(fragment);
                fragment.mRightTopLeftDelete.setOnClickListener(fragment);
                fragment.mRightTopRightDelete.setOnClickListener(fragment);
                fragment.mRightBottomRightDelete.setOnClickListener(fragment);
                fragment.mRightBottomLeftDelete.setOnClickListener(fragment);

                // Add button click listeners
                fragment.mLeftTopLeftAdd.setOnClickListener(fragment);
                fragment.mLeftTopRightAdd.setOnClickListener(fragment);
                fragment.mLeftBottomRightAdd.setOnClickListener(fragment);
                fragment.mLeftBottomLeftAdd.setOnClickListener(fragment);
                fragment.mRightTopLeftAdd.setOnClickListener(fragment);
                fragment.mRightTopRightAdd.setOnClickListener(fragment);
                fragment.mRightBottomRightAdd.setOnClickListener(fragment);
                fragment.mRightBottomLeftAdd.setOnClickListener(fragment);

                // Initialize Loader
                fragment.getLoaderManager().initLoader(R.id.loader_widget, null, fragment);
            }
        });

        // The placeholder is returned at once; the page views stay null until the inflation
        // callback runs.
        return view;
    }

    @Override
    public void onStart() {
        // Widgets are told they are visible only if this page is also the one shown in the pager.
        informAllWidgetVisibility(getUserVisibleHint());
        super.onStart();
    }

    @Override
    public void onStop() {
        // All widgets are told they are hidden regardless of pager state, and the host is
        // notified.
        informAllWidgetVisibility(false);
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // Set before anything else so that a still-pending inflation callback skips binding.
        mDestroyView = true;

        super.onDestroyView();

        // All of the remove Button click listeners
        if (mLeftBigDelete != null) {

            // All view fields are bound together, so a non-null mLeftBigDelete shows that
            // inflation finished; when it did not, there is nothing to unbind.
            mLeftBigDelete.setOnClickListener(null);
            mLeftTopLeftDelete.setOnClickListener(null);
            mLeftTopRightDelete.setOnClickListener(null);
            mLeftBottomRightDelete.setOnClickListener(null);
            mLeftBottomLeftDelete.setOnClickListener(null);
            mRightBigDelete.setOnClickListener(null);
            mRightTopLeftDelete.setOnClickListener(null);
            mRightTopRightDelete.setOnClickListener(null);
            mRightBottomRightDelete.setOnClickListener(null);
            mRightBottomLeftDelete.setOnClickListener(null);

            // Add button click listeners
            mLeftTopLeftAdd.setOnClickListener(null);
            mLeftTopRightAdd.setOnClickListener(null);
            mLeftBottomRightAdd.setOnClickListener(null);
            mLeftBottomLeftAdd.setOnClickListener(null);
            mRightTopLeftAdd.setOnClickListener(null);
            mRightTopRightAdd.setOnClickListener(null);
            mRightBottomRightAdd.setOnClickListener(null);
            mRightBottomLeftAdd.setOnClickListener(null);

            // Clearing the fields turns updateView and the visibility helpers into no-ops until
            // the next inflation binds them again; mPageEntry is kept.
            mLeftBigLayout = null;
            mLeftCompleteEdit = null;
            mLeftTopLeftLayout = null;
            mLeftTopLeftAdd = null;
            mLeftTopLeftDelete = null;
            mLeftTopRightLayout = null;
            mLeftTopRightAdd = null;
            mLeftTopRightDelete = null;
            mLeftBottomRightLayout = null;
            mLeftBottomRightAdd = null;
            mLeftBottomRightDelete = null;
            mLeftBottomLeftLayout = null;
            mLeftBottomLeftAdd = null;
            mLeftBottomLeftDelete = null;
            mLeftBigDelete = null;

            mRightBigLayout = null;
            mRightCompleteEdit = null;
            mRightTopLeftLayout = null;
            mRightTopLeftAdd = null;
            mRightTopLeftDelete = null;
            mRightTopRightLayout = null;
            mRightTopRightAdd = null;
            mRightTopRightDelete = null;
            mRightBottomRightLayout = null;
            mRightBottomRightAdd = null;
            mRightBottomRightDelete = null;
            mRightBottomLeftLayout = null;
            mRightBottomLeftAdd = null;
            mRightBottomLeftDelete = null;
            mRightBigDelete = null;

            mProgressBar = null;
        }
    }

    /**
     * Notify all layouts about visibility of AddonWidget
     * @param areVisible If all widgets are visible or they are hidden
     */
    private void informAllWidgetVisibility(boolean areVisible){

        // Each of the ten frames is checked separately and null frames are skipped. The host
        // notification at the end means every lifecycle or pager visibility change also reports
        // the page state.
        informWidgetVisibility(mLeftBigLayout, areVisible);
        informWidgetVisibility(mLeftTopLeftLayout, areVisible);
        informWidgetVisibility(mLeftTopRightLayout, areVisible);
        informWidgetVisibility(mLeftBottomRightLayout, areVisible);
        informWidgetVisibility(mLeftBottomLeftLayout, areVisible);
        informWidgetVisibility(mRightBigLayout, areVisible);
        informWidgetVisibility(mRightTopLeftLayout, areVisible);
        informWidgetVisibility(mRightTopRightLayout, areVisible);
        informWidgetVisibility(mRightBottomRightLayout, areVisible);
        informWidgetVisibility(mRightBottomLeftLayout, areVisible);

        // Notify host about page state change
        notifyHostAboutPageState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each updateView queries the widget managers again. On resume, a slot whose class is no
        // longer found goes to its delete wrapper, while unchanged widgets are reused.
        updateView();
    }

    private void informWidgetVisibility(SquareFrameLayout layout, boolean areVisible){

        // Only the first child is examined. getChildAt returns null for an empty frame, so empty
        // frames and non-widget children are both skipped.
        if (layout != null) {

            final View child;
            if((child = layout.getChildAt(0)) != null && child instanceof AddonWidget){
                ((AddonWidget) child).onVisibilityChanged(areVisible);
            }
        }
    }
}
