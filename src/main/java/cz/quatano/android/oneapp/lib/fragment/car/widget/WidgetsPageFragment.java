/*
 * Renders one page of a user-configurable grid of add-on widgets, where each half of the page
 * holds either one big widget or up to four small ones, with the layout read as a
 * UserWidgetPageEntry through a cursor loader. The view is built in two steps: a root frame with a
 * progress bar is returned at once, and the slot layout is inflated asynchronously. Only when that
 * inflation finishes are the view fields bound, click listeners attached and the loader started.
 * Each load result is stored in mPageEntry and pushed into the slots by updateView, which creates,
 * keeps or releases each slot's widget view through showWidget. Taps either clear a stored
 * position through UserWidgetPageUtils or open ChooseWidgetFragment, and pager and lifecycle
 * visibility changes are forwarded to every hosted AddonWidget.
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

import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.loader.WidgetsPageCursorLoader;
import cz.quatano.android.oneapp.lib.ui.DeleteRelativeLayout;
import cz.quatano.android.oneapp.lib.ui.EditCompleteWidgetView;
import cz.quatano.android.oneapp.lib.ui.square.SquareFrameLayout;

import timber.log.Timber;

/**
 * Acts as the host passed to every widget instance it creates, as the click listener for all
 * delete and add views, as the loader callback for its page entry, and as a pager page that can be
 * pointed at another page id through update.
 */
public class WidgetsPageFragment extends CarBaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
                   RefreshableFragmentPagerAdapter.UpdatablePage, AddonWidgetHost {

    /**
     * Argument keys: the page id picks which stored page the loader reads, and the edit flag
     * decides whether delete buttons, add icons and the complete edit views are shown; both are
     * read back from the arguments bundle on every use rather than cached in fields.
     */
    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_EDIT_MODE = "editMode";

    /**
     * Each half has a big slot plus four small slots (top left, top right, bottom right, bottom
     * left); each slot has a frame that holds at most one AddonWidget, a delete wrapper, and, for
     * small slots, an add icon shown in place of an empty slot in edit mode.
     */
    SquareFrameLayout mLeftBigLayout;

    private EditCompleteWidgetView mLeftCompleteEdit;

    ImageView mLeftTopLeftAdd;

    private SquareFrameLayout mLeftTopLeftLayout;

    private DeleteRelativeLayout mLeftTopLeftDelete;

    ImageView mLeftTopRightAdd;

    private SquareFrameLayout mLeftTopRightLayout;

    private DeleteRelativeLayout mLeftTopRightDelete;

    ImageView mLeftBottomRightAdd;

    private SquareFrameLayout mLeftBottomRightLayout;

    private DeleteRelativeLayout mLeftBottomRightDelete;

    ImageView mLeftBottomLeftAdd;

    private SquareFrameLayout mLeftBottomLeftLayout;

    private DeleteRelativeLayout mLeftBottomLeftDelete;

    private DeleteRelativeLayout mLeftBigDelete;

    /**
     * Found in the root layout rather than in the async-inflated content, and hidden only once a
     * page entry is present.
     */
    private ProgressBar mProgressBar;

    /* Right square */
    SquareFrameLayout mRightBigLayout;

    private EditCompleteWidgetView mRightCompleteEdit;

    ImageView mRightTopLeftAdd;

    private SquareFrameLayout mRightTopLeftLayout;

    private DeleteRelativeLayout mRightTopLeftDelete;

    ImageView mRightTopRightAdd;

    private SquareFrameLayout mRightTopRightLayout;

    private DeleteRelativeLayout mRightTopRightDelete;

    ImageView mRightBottomRightAdd;

    private SquareFrameLayout mRightBottomRightLayout;

    private DeleteRelativeLayout mRightBottomRightDelete;

    ImageView mRightBottomLeftAdd;

    private SquareFrameLayout mRightBottomLeftLayout;

    private DeleteRelativeLayout mRightBottomLeftDelete;

    private DeleteRelativeLayout mRightBigDelete;

    /**
     * Last non-null entry delivered by the loader; stays null until the first load, and a later
     * null result does not overwrite it.
     */
    @Nullable
    private UserWidgetPageEntry mPageEntry;

    /**
     * Flag to prevent Exceptions when the AsyncLayoutInflater finishes after the fragment view
     * was destroyed and doesn't need to be shown anymore.
     * True when view was removed and don't need to show view anymore.
     */
    private boolean mDestroyView = false;

    /**
     * Both arguments are written into the bundle returned by getArguments(), so that bundle must
     * already exist right after construction or these calls throw.
     */
    public static WidgetsPageFragment getInstance(long id, boolean editMode) {
        WidgetsPageFragment frag = new WidgetsPageFragment();
        frag.getArguments().putLong(ARG_PAGE_ID, id);
        frag.getArguments().putBoolean(ARG_EDIT_MODE, editMode);
        return frag;
    }

    /**
     * No tracking value is reported for this page.
     */
    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    /**
     * Brings every slot in line with mPageEntry and the edit flag; it is safe to call at any time
     * because it returns before the views are inflated or after they are cleared.
     */
    private void updateView() {
        // mLeftBigDelete is bound in the inflation callback and nulled in onDestroyView, so it
        // serves as the marker for whether all view fields are usable.
        if (mLeftBigDelete == null) {
            return; // Views are not inflated yet
        }
        // With an entry, each half is handled on its own: a non-null big widget name wins over any
        // small widgets stored for the same half.
        if (mPageEntry != null) {
            // Remove the progress bar
            mProgressBar.setVisibility(View.GONE);
            // Show the delete buttons
            mLeftBigDelete.setVisibility(View.VISIBLE);
            mRightBigDelete.setVisibility(View.VISIBLE);
            // Resolve Widgets
            final String leftBigWidget = mPageEntry.getLeftBigWidget();
            // Widget ids used below: the left big slot is 0 and the left small slots 1 to 4, the
            // right big slot is 5 and the right small slots 6 to 9, each combined with the page id
            // by getWidgetId.
            if (leftBigWidget != null) {
                // Left side is full, big widget
                mLeftBigDelete.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
                mLeftBigLayout.setVisibility(View.VISIBLE);
                showWidget(mLeftBigLayout, mLeftBigDelete, leftBigWidget, true,
                           getWidgetId(0));
                // Release small left widgets, they are covered by the big one
                showWidget(mLeftTopLeftLayout, mLeftTopLeftDelete, null, false,
                           getWidgetId(1));
                showWidget(mLeftTopRightLayout, mLeftTopRightDelete, null, false,
                           getWidgetId(2));
                showWidget(mLeftBottomRightLayout, mLeftBottomRightDelete, null, false,
                           getWidgetId(3));
                showWidget(mLeftBottomLeftLayout, mLeftBottomLeftDelete, null, false,
                           getWidgetId(4));
                // The complete edit view and the small delete wrappers are hidden so that nothing
                // from the small grid shows around the big widget.
                mLeftCompleteEdit.setVisibility(View.INVISIBLE);
                mLeftTopLeftDelete.setVisibility(View.INVISIBLE);
                mLeftTopRightDelete.setVisibility(View.INVISIBLE);
                mLeftBottomRightDelete.setVisibility(View.INVISIBLE);
                mLeftBottomLeftDelete.setVisibility(View.INVISIBLE);
            } else {
                // Left side has no big widget, show the small widgets
                showWidget(mLeftBigLayout, mLeftBigDelete, null, true, getWidgetId(0));
                // The big slot is released first and then hidden; the small slots are filled by
                // resolveSmallWidgets starting at widget id offset 0.
                mLeftBigDelete.showDeleteButton(false);
                mLeftBigLayout.setVisibility(View.INVISIBLE);
                resolveSmallWidgets(mPageEntry.getLeftSmallWidgets(), mLeftCompleteEdit, mLeftTopLeftDelete,
                                    mLeftTopLeftLayout, mLeftTopLeftAdd, mLeftTopRightDelete,
                                    mLeftTopRightLayout, mLeftTopRightAdd, mLeftBottomRightDelete,
                                    mLeftBottomRightLayout, mLeftBottomRightAdd, mLeftBottomLeftDelete,
                                    mLeftBottomLeftLayout, mLeftBottomLeftAdd, 0);
            }
            /* Right side */
            final String rightBigWidget = mPageEntry.getRightBigWidget();
            // Same handling as the left half, with widget ids offset by 5.
            if (rightBigWidget != null) {
                // Right side is full, big widget
                mRightBigDelete.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
                mRightBigLayout.setVisibility(View.VISIBLE);
                showWidget(mRightBigLayout, mRightBigDelete, rightBigWidget, true,
                           getWidgetId(5));
                // Release small right widgets, they are covered by the big one
                showWidget(mRightTopLeftLayout, mRightTopLeftDelete, null, false,
                           getWidgetId(6));
                showWidget(mRightTopRightLayout, mRightTopRightDelete, null, false,
                           getWidgetId(7));
                showWidget(mRightBottomRightLayout, mRightBottomRightDelete, null, false,
                           getWidgetId(8));
                showWidget(mRightBottomLeftLayout, mRightBottomLeftDelete, null, false,
                           getWidgetId(9));
                mRightCompleteEdit.setVisibility(View.INVISIBLE);
                mRightTopLeftDelete.setVisibility(View.INVISIBLE);
                mRightTopRightDelete.setVisibility(View.INVISIBLE);
                mRightBottomRightDelete.setVisibility(View.INVISIBLE);
                mRightBottomLeftDelete.setVisibility(View.INVISIBLE);
            } else {
                // Right side has no big widget, show the small widgets
                showWidget(mRightBigLayout, mRightBigDelete, null, true, getWidgetId(5));
                mRightBigDelete.showDeleteButton(false);
                mRightBigLayout.setVisibility(View.INVISIBLE);
                // Offset 5 makes the four right small slots use widget ids 6 to 9.
                resolveSmallWidgets(mPageEntry.getRightSmallWidgets(), mRightCompleteEdit, mRightTopLeftDelete,
                                    mRightTopLeftLayout, mRightTopLeftAdd, mRightTopRightDelete,
                                    mRightTopRightLayout, mRightTopRightAdd, mRightBottomRightDelete,
                                    mRightBottomRightLayout, mRightBottomRightAdd, mRightBottomLeftDelete,
                                    mRightBottomLeftLayout, mRightBottomLeftAdd, 5);
            }
        } else {
            // No page entry loaded, release all widgets
            showWidget(mLeftBigLayout, mLeftBigDelete, null, true, getWidgetId(0));
            // Without an entry every slot is emptied; the progress bar is not touched here, so it
            // stays in whatever state it had.
            showWidget(mLeftTopLeftLayout, mLeftTopLeftDelete, null, false, getWidgetId(1));
            showWidget(mLeftTopRightLayout, mLeftTopRightDelete, null, false, getWidgetId(2));
            showWidget(mLeftBottomRightLayout, mLeftBottomRightDelete, null, false,
                       getWidgetId(3));
            showWidget(mLeftBottomLeftLayout, mLeftBottomLeftDelete, null, false,
                       getWidgetId(4));
            // Only the big delete wrappers are hidden here; the small ones keep their current
            // visibility.
            mLeftBigDelete.setVisibility(View.INVISIBLE);
            showWidget(mRightBigLayout, mRightBigDelete, null, true, getWidgetId(5));
            showWidget(mRightTopLeftLayout, mRightTopLeftDelete, null, false,
                       getWidgetId(6));
            showWidget(mRightTopRightLayout, mRightTopRightDelete, null, false,
                       getWidgetId(7));
            showWidget(mRightBottomRightLayout, mRightBottomRightDelete, null, false,
                       getWidgetId(8));
            showWidget(mRightBottomLeftLayout, mRightBottomLeftDelete, null, false,
                       getWidgetId(9));
            mRightBigDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get id of widget unique across all pages: the page ID multiplied by ten plus the
     * position of the widget in the page.
     * @param inPageId id of widget in specific page -it's the position
     * @return int unique id of widget
     */
    private int getWidgetId(int inPageId) {
        // The long page id is narrowed to int before the multiplication. Example: page id 3 and
        // position 7 give 3 * 10 + 7 = 37; with no page id stored, the default -1 gives -10 +
        // position.
        return (int) getArguments().getLong(ARG_PAGE_ID, -1) * 10 + inPageId;
    }

    /**
     * Makes one slot's frame show the widget named by component, and releases it when component is
     * null or empty. A widget already in the frame is kept when its class name matches the
     * resolved component, so repeated updates do not recreate it. When the name cannot be resolved
     * or instantiated, the slot's delete view is clicked so the stale entry is handled as a
     * delete.
     */
    private void showWidget(final SquareFrameLayout layout, final DeleteRelativeLayout delete,
                            @Nullable final String component, final boolean big, int id) {
        AddonWidget widget = null;
        // Normalises the frame to at most one child before reusing it.
        if (layout.getChildCount() > 0) {
            if (layout.getChildCount() != 1) {
                Timber.e("Multiple children (%d) in Widget FrameLayout", layout.getChildCount());
                // Removing index 0 size - 1 times keeps only the last-added child; for example, 3
                // children lead to two removals.
                for (int i = 0, size = layout.getChildCount(); i < size - 1; i++) {
                    // Leave the last added child
                    layout.removeViewAt(0);
                }
            }
            // Any child that is not an AddonWidget is removed, so widget stays null and a fresh
            // instance is created below if a component is set.
            final View child = layout.getChildAt(0);
            if (child instanceof AddonWidget) {
                widget = (AddonWidget) child;
            } else {
                Timber.e("Widget FrameLayout hosts non Widget View %s",
                         child.getClass().getName());
                layout.removeView(child);
            }
        }
        // Covers both null and "" names; an existing widget is detached through releaseWidget.
        if (TextUtils.isEmpty(component)) {
            // No widget is defined on this position
            // Clear and release
            if (widget != null) {
                releaseWidget(widget);
            }
        } else {
            WidgetComponent widgetComponent;
            // The lookup goes to the big or the small widget manager according to the big flag,
            // so a name registered only for the other size is treated as not found.
            if (big) {
                widgetComponent = App.getInstance().getAddonManager().getBigWidgetManager()
                        .findWidgetComponent(component);
            } else {
                widgetComponent = App.getInstance().getAddonManager().getSmallWidgetManager()
                        .findWidgetComponent(component);
            }
            // The name is stored but no add-on provides it any more.
            if (widgetComponent == null) {
                // Remove just now deleted Addon Widget
                delete.onClick(null);
            } else {
                // A class name mismatch means the slot now points at another widget type, so the
                // old view is dropped before the new instance is added.
                if (widget == null || !TextUtils.equals(widget.getClass().getName(),
                                                        widgetComponent.getClassName())) {
                    // There is a new Widget defined
                    layout.removeAllViews();
                    // The instance gets the context, this fragment as host, and the page-unique
                    // slot id from getWidgetId.
                    widget = widgetComponent.getComponentInstance(getContext(), this, id, false);
                    if (widget != null) {
                        layout.addView(widget);
                    } else {
                        // Remove just now deleted Addon Widget
                        delete.onClick(null);
                    }
                    // A newly added widget is told at once whether the page is visible to the
                    // user, since it missed earlier visibility callbacks.
                    informWidgetVisibility(layout, getUserVisibleHint());
                }
            }
        }
    }

    /**
     * True for an empty array as well, because the loop then never runs.
     */
    private boolean containsOnlyNulls(String[] widgets) {
        for (final String widget : widgets) {
            if (widget != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills one half's four small slots from smallWidgets in the order top left, top right, bottom
     * right, bottom left, with widget ids offset + 1 to offset + 4.
     */
    private void resolveSmallWidgets(final String[] smallWidgets,
            final EditCompleteWidgetView completeEdit,
            final DeleteRelativeLayout topLeftDelete,
            final SquareFrameLayout topLeftLayout,
            final ImageView topLeftAdd, final DeleteRelativeLayout topRightDelete,
            final SquareFrameLayout topRightLayout,
            final ImageView topRightAdd,
            final DeleteRelativeLayout bottomRightDelete,
            final SquareFrameLayout bottomRightLayout,
            final ImageView bottomRightAdd,
            final DeleteRelativeLayout bottomLeftDelete,
            final SquareFrameLayout bottomLeftLayout,
            final ImageView bottomLeftAdd, final int offset) {
        // A null array, an array whose length is not 4, or one holding only nulls is treated as
        // having no small widgets; the length check also keeps the index accesses below in range.
        if (smallWidgets == null || smallWidgets.length != 4 || containsOnlyNulls(smallWidgets)) {
            // No small widgets set, release them and show the complete edit view in edit mode
            completeEdit
                    .setVisibility(
                            getArguments().getBoolean(ARG_EDIT_MODE) ? View.VISIBLE : View.INVISIBLE);
            showWidget(topLeftLayout, topLeftDelete, null, false, getWidgetId(offset + 1));
            showWidget(topRightLayout, topRightDelete, null, false, getWidgetId(offset + 2));
            showWidget(bottomRightLayout, bottomRightDelete, null, false,
                       getWidgetId(offset + 3));
            showWidget(bottomLeftLayout, bottomLeftDelete, null, false, getWidgetId(offset + 4));
            topLeftDelete.setVisibility(View.INVISIBLE);
            topRightDelete.setVisibility(View.INVISIBLE);
            bottomRightDelete.setVisibility(View.INVISIBLE);
            bottomLeftDelete.setVisibility(View.INVISIBLE);
        } else {
            completeEdit.setVisibility(View.INVISIBLE);
            // Array index 0 is top left, 1 top right, 2 bottom right, 3 bottom left, clockwise
            // from the top left.
            resolveSmallWidget(smallWidgets[0], topLeftDelete, topLeftLayout, topLeftAdd,
                               getWidgetId(offset + 1));
            resolveSmallWidget(smallWidgets[1], topRightDelete, topRightLayout, topRightAdd,
                               getWidgetId(offset + 2));
            resolveSmallWidget(smallWidgets[2], bottomRightDelete, bottomRightLayout,
                               bottomRightAdd, getWidgetId(offset + 3));
            resolveSmallWidget(smallWidgets[3], bottomLeftDelete, bottomLeftLayout, bottomLeftAdd,
                               getWidgetId(offset + 4));
        }
    }

    /**
     * Shows or releases one small slot, then sets visibility: a filled slot shows its widget and
     * hides the add icon, while an empty slot shows the add icon only in edit mode.
     */
    private void resolveSmallWidget(final String customComponent,
            final DeleteRelativeLayout delete,
            final SquareFrameLayout layout, final ImageView add, int id) {
        showWidget(layout, delete, customComponent, false, id);
        // The visibility choice is based on a null check, while showWidget treats "" as empty too,
        // so an empty name takes this branch.
        if (customComponent != null) {
            delete.setVisibility(View.VISIBLE);
            delete.showDeleteButton(getArguments().getBoolean(ARG_EDIT_MODE));
            layout.setVisibility(View.VISIBLE);
            add.setVisibility(View.INVISIBLE);
        } else {
            // Outside edit mode an empty slot hides its whole delete wrapper; the layout and add
            // icon visibility are left as they were.
            if (getArguments().getBoolean(ARG_EDIT_MODE)) {
                delete.setVisibility(View.VISIBLE);
                delete.showDeleteButton(false);
                layout.setVisibility(View.INVISIBLE);
                add.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Switches the page between edit mode and content mode.
     * @param editMode true when need to show edit elements, false when not and show only content.
     */
    public void setEditMode(boolean editMode) {
        // The flag is stored in the arguments so that updateView and later recreations read the
        // new mode.
        getArguments().putBoolean(ARG_EDIT_MODE, editMode);
        updateView();
        // The host is told again because the page state it receives can change after this update.
        notifyHostAboutPageState();
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to a stored position and a big/small flag. Big slots use positions
        // 0 (left) and 1 (right), and small slots 0 to 3 on the left and 4 to 7 on the right.
        // These differ from the 0 to 9 widget ids used for view instances.
        int position = -1;
        boolean delete = false, bigWidget = true;
        // Assign the number of the position by view id
        if (v.getId() == R.id.left_big_delete) {
            position = 0;
            delete = true;
            bigWidget = true;
        } else if (v.getId() == R.id.left_top_left_delete) {
            position = 0;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.left_top_right_delete) {
            position = 1;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.left_bottom_right_delete) {
            position = 2;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.left_bottom_left_delete) {
            position = 3;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.right_big_delete) {
            // The right big widget is stored at big position 1, not at 5 as in its widget id.
            position = 1;
            bigWidget = true;
            delete = true;
        } else if (v.getId() == R.id.right_top_left_delete) {
            position = 4;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.right_top_right_delete) {
            position = 5;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.right_bottom_right_delete) {
            position = 6;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.right_bottom_left_delete) {
            position = 7;
            bigWidget = false;
            delete = true;
        } else if (v.getId() == R.id.left_big_layout) {
            // Tapping a big layout or an add icon leaves delete false, so it opens the chooser
            // instead.
            position = 0;
            bigWidget = true;
        } else if (v.getId() == R.id.left_top_left_add) {
            position = 0;
            bigWidget = false;
        } else if (v.getId() == R.id.left_top_right_add) {
            position = 1;
            bigWidget = false;
        } else if (v.getId() == R.id.left_bottom_right_add) {
            position = 2;
            bigWidget = false;
        } else if (v.getId() == R.id.left_bottom_left_add) {
            position = 3;
            bigWidget = false;
        } else if (v.getId() == R.id.right_big_layout) {
            position = 1;
            bigWidget = true;
        } else if (v.getId() == R.id.right_top_left_add) {
            position = 4;
            bigWidget = false;
        } else if (v.getId() == R.id.right_top_right_add) {
            position = 5;
            bigWidget = false;
        } else if (v.getId() == R.id.right_bottom_right_add) {
            position = 6;
            bigWidget = false;
        } else if (v.getId() == R.id.right_bottom_left_add) {
            position = 7;
            bigWidget = false;
        } else {
            // Any other view falls through as a delete at position -1.
            position = -1;
            bigWidget = false;
            delete = true;
        }
        // Delete the stored widget on the position or open page to choose a widget
        if (delete) {
            // Both branches need the car activity and do nothing when it is missing.
            if (getCarActivity() == null) {
                return;
            }
            // Clear the widget on the position
            final long pageId = getArguments().getLong(ARG_PAGE_ID, -1);
            if (mPageEntry != null) {
                String component = mPageEntry.getWidgetAtposition(position, bigWidget);
                if (component != null) {
                    if (bigWidget) {
                        WidgetComponent widgetComponent = App.getInstance().getAddonManager()
                                .getBigWidgetManager().findWidgetComponent(component);
                    } else {
                        WidgetComponent widgetComponent = App.getInstance().getAddonManager()
                                .getSmallWidgetManager().findWidgetComponent(component);
                    }
                }
            }
            // The position is cleared by storing null asynchronously; the view refreshes only when
            // the loader delivers the changed entry.
            if (!UserWidgetPageUtils
                    .setWidgetAsync(getCarActivity(), pageId, position, bigWidget, null)) {
                // If this fails, we cannot delete this widget properly
                Timber.e("Could not start update of widget page with parameters ID: %d Position: %d BigWidget: %b, Value null",
                         pageId, position, bigWidget);
            }
            // Inform about disappearing widget and release it.
            if (v instanceof ViewGroup) {
                // Expects the delete wrapper to hold the slot frame as its first child; when it
                // holds a widget, that widget is told it is hidden and deleted before the stored
                // change arrives.
                ViewGroup vGroup = (ViewGroup) v;
                if (vGroup.getChildCount() > 0 && vGroup.getChildAt(0) instanceof SquareFrameLayout) {
                    SquareFrameLayout layout = (SquareFrameLayout) vGroup.getChildAt(0);
                    if (layout.getChildCount() > 0 && layout.getChildAt(0) instanceof AddonWidget) {
                        ((AddonWidget) layout.getChildAt(0)).onVisibilityChanged(false);
                        ((AddonWidget) layout.getChildAt(0)).onWidgetDeleted();
                    }
                }
            }
        } else {
            // Opens the chooser in the car content container with the same page id, position and
            // size flag, so the selection can be stored for this slot.
            if (getCarActivity() == null) {
                return;
            }
            // Open page for user to choose a widget for the position
            getCarActivity().replaceFragments(
                    new int[]{R.id.car_content_container}, new BaseCoreFragment[]{
                            ChooseWidgetFragment.getInstance(getArguments().getLong(ARG_PAGE_ID),
                                                             position, bigWidget)
                    }, null, true, null);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is bound to the page id current at creation time; update restarts it when the
        // id changes.
        return new WidgetsPageCursorLoader(getContext(), getArguments().getLong(ARG_PAGE_ID));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results from any other loader type are ignored.
        if (loader != null && loader instanceof WidgetsPageCursorLoader) {
            UserWidgetPageEntry entry = ((WidgetsPageCursorLoader) loader).getEntry();
            // A null entry leaves the previous mPageEntry and view untouched, but the host is
            // still notified below.
            if (entry != null) {
                mPageEntry = entry;
                updateView();
            }
            notifyHostAboutPageState();
        }
    }

    /**
     * Reports to a WidgetsFragment parent whether this page is empty; a page with no loaded entry
     * is reported as not empty. Only the page visible to the user reports, so hidden pager pages
     * do not overwrite the state.
     */
    private void notifyHostAboutPageState() {
        Fragment host = getParentFragment();
        if (host != null && host instanceof WidgetsFragment && getUserVisibleHint()) {
            ((WidgetsFragment) host).onWidgetsPageChange(mPageEntry == null ? false : mPageEntry.isEmpty());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public <D> void update(D extraData) {
        // Resolve the extra data
        if (Long.class.isInstance(extraData)) {
            // Only Long payloads are handled, and they are treated as the new page id; any other
            // payload is ignored.
            long newPageId = (Long) extraData;
            // Restart Loader only if there is new Data to load
            if (getArguments().getLong(ARG_PAGE_ID) != newPageId) {
                // Set the new page id
                getArguments().putLong(ARG_PAGE_ID, newPageId);
                // restartLoader replaces the loader bound to the old id, and forceLoad starts the
                // new query at once.
                getLoaderManager().restartLoader(R.id.loader_widget, null, this).forceLoad();
            }
        }
    }

    @Override
    public void releaseWidget(AddonWidget widget) {
        // Detaching from the parent is all the release does; null widgets and widgets with no
        // parent are ignored.
        if (widget == null) {
            return;
        }
        ViewParent parent = widget.getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(widget);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before the views exist; informWidgetVisibility skips null
        // frames, so this is safe in that state.
        super.setUserVisibleHint(isVisibleToUser);
        // Notify that this page become visible
        informAllWidgetVisibility(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset flag if fragment is reused
        mDestroyView = false;
        // Inflate main content layout
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.car_fragment_async_page_loader, container, false);
        // Inflate secondary content
        new AsyncLayoutInflater(inflater.getContext())
                .inflate(R.layout.car_fragment_widgets_page, root, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view, int resid, ViewGroup parent) {
                        // No inflation needed be done if fragment view was destroyed before inflation is finished
                        if (mDestroyView) {
                            return;
                        }

                        // Every slot field is bound here; nothing else reads them before this
                        // point, because updateView checks mLeftBigDelete and
                        // informWidgetVisibility skips null frames.
                        mLeftBigLayout = view.findViewById(R.id.left_big_layout);
                        mLeftCompleteEdit = view.findViewById(R.id.left_complete_edit);
                        mLeftTopLeftLayout = view.findViewById(R.id.left_top_left_layout);
                        mLeftTopLeftAdd = view.findViewById(R.id.left_top_left_add);
                        mLeftTopLeftDelete = view.findViewById(R.id.left_top_left_delete);
                        mLeftTopRightLayout = view.findViewById(R.id.left_top_right_layout);
                        mLeftTopRightAdd = view.findViewById(R.id.left_top_right_add);
                        mLeftTopRightDelete = view.findViewById(R.id.left_top_right_delete);
                        mLeftBottomRightLayout = view.findViewById(R.id.left_bottom_right_layout);
                        mLeftBottomRightAdd = view.findViewById(R.id.left_bottom_right_add);
                        mLeftBottomRightDelete = view.findViewById(R.id.left_bottom_right_delete);
                        mLeftBottomLeftLayout = view.findViewById(R.id.left_bottom_left_layout);
                        mLeftBottomLeftAdd = view.findViewById(R.id.left_bottom_left_add);
                        mLeftBottomLeftDelete = view.findViewById(R.id.left_bottom_left_delete);
                        mLeftBigDelete = view.findViewById(R.id.left_big_delete);

                        mRightBigLayout = view.findViewById(R.id.right_big_layout);
                        mRightCompleteEdit = view.findViewById(R.id.right_complete_edit);
                        mRightTopLeftLayout = view.findViewById(R.id.right_top_left_layout);
                        mRightTopLeftAdd = view.findViewById(R.id.right_top_left_add);
                        mRightTopLeftDelete = view.findViewById(R.id.right_top_left_delete);
                        mRightTopRightLayout = view.findViewById(R.id.right_top_right_layout);
                        mRightTopRightAdd = view.findViewById(R.id.right_top_right_add);
                        mRightTopRightDelete = view.findViewById(R.id.right_top_right_delete);
                        mRightBottomRightLayout = view.findViewById(R.id.right_bottom_right_layout);
                        mRightBottomRightAdd = view.findViewById(R.id.right_bottom_right_add);
                        mRightBottomRightDelete = view.findViewById(R.id.right_bottom_right_delete);
                        mRightBottomLeftLayout = view.findViewById(R.id.right_bottom_left_layout);
                        mRightBottomLeftAdd = view.findViewById(R.id.right_bottom_left_add);
                        mRightBottomLeftDelete = view.findViewById(R.id.right_bottom_left_delete);
                        mRightBigDelete = view.findViewById(R.id.right_big_delete);

                        mProgressBar = root.findViewById(R.id.progress);

                        // Add inflated view to UI
                        parent.addView(view, 0);

                        // Update fragment UI
                        updateView();

                        // Each cell of the complete edit view forwards to onClick with the
                        // matching add icon, or with the big layout for the centre, so it follows
                        // the same add path as tapping those views directly.
                        mLeftCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
                            @Override
                            public void onTopLeftClick() {
                                WidgetsPageFragment.this.onClick(mLeftTopLeftAdd);
                            }

                            @Override
                            public void onTopRightClick() {
                                WidgetsPageFragment.this.onClick(mLeftTopRightAdd);
                            }

                            @Override
                            public void onBottomRightClick() {
                                WidgetsPageFragment.this.onClick(mLeftBottomRightAdd);
                            }

                            @Override
                            public void onBottomLeftClick() {
                                WidgetsPageFragment.this.onClick(mLeftBottomLeftAdd);
                            }

                            @Override
                            public void onCenterClick() {
                                WidgetsPageFragment.this.onClick(mLeftBigLayout);
                            }
                        });

                        mRightCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
                            @Override
                            public void onTopLeftClick() {
                                WidgetsPageFragment.this.onClick(mRightTopLeftAdd);
                            }

                            @Override
                            public void onTopRightClick() {
                                WidgetsPageFragment.this.onClick(mRightTopRightAdd);
                            }

                            @Override
                            public void onBottomRightClick() {
                                WidgetsPageFragment.this.onClick(mRightBottomRightAdd);
                            }

                            @Override
                            public void onBottomLeftClick() {
                                WidgetsPageFragment.this.onClick(mRightBottomLeftAdd);
                            }

                            @Override
                            public void onCenterClick() {
                                WidgetsPageFragment.this.onClick(mRightBigLayout);
                            }
                        });

                        // Set clickListeners
                        mLeftBigDelete.setOnClickListener(WidgetsPageFragment.this);
                        mLeftTopLeftDelete.setOnClickListener(WidgetsPageFragment.this);
                        mLeftTopRightDelete.setOnClickListener(WidgetsPageFragment.this);
                        mLeftBottomRightDelete.setOnClickListener(WidgetsPageFragment.this);
                        mLeftBottomLeftDelete.setOnClickListener(WidgetsPageFragment.this);
                        mRightBigDelete.setOnClickListener(WidgetsPageFragment.this);
                        mRightTopLeftDelete.setOnClickListener(WidgetsPageFragment.this);
                        mRightTopRightDelete.setOnClickListener(WidgetsPageFragment.this);
                        mRightBottomRightDelete.setOnClickListener(WidgetsPageFragment.this);
                        mRightBottomLeftDelete.setOnClickListener(WidgetsPageFragment.this);
                        mLeftTopLeftAdd.setOnClickListener(WidgetsPageFragment.this);
                        mLeftTopRightAdd.setOnClickListener(WidgetsPageFragment.this);
                        mLeftBottomRightAdd.setOnClickListener(WidgetsPageFragment.this);
                        mLeftBottomLeftAdd.setOnClickListener(WidgetsPageFragment.this);
                        mRightTopLeftAdd.setOnClickListener(WidgetsPageFragment.this);
                        mRightTopRightAdd.setOnClickListener(WidgetsPageFragment.this);
                        mRightBottomRightAdd.setOnClickListener(WidgetsPageFragment.this);
                        mRightBottomLeftAdd.setOnClickListener(WidgetsPageFragment.this);

                        // The loader starts only after every field is bound, so the updateView
                        // triggered by onLoadFinished always finds the views.
                        WidgetsPageFragment.this.getLoaderManager().initLoader(R.id.loader_widget,
                                                                               null, WidgetsPageFragment.this);
                    }
                });
        // Returned before the async inflation finishes; the caller receives only the frame with
        // the progress bar.
        return root;
    }

    @Override
    public void onStart() {
        // Notify the visible Widgets of that
        informAllWidgetVisibility(getUserVisibleHint());
        // Widgets are told their visibility before the base onStart runs, using the pager's
        // user-visible hint.
        super.onStart();
    }

    @Override
    public void onStop() {
        // Notify initialized Visible widgets
        informAllWidgetVisibility(false);
        // Every hosted widget is told it is hidden when the fragment stops.
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Assign destroy view flag true
        mDestroyView = true;

        super.onDestroyView();
        // The null check covers a view destroyed before its async inflation finished, when no
        // fields were bound.
        if (mLeftBigDelete != null) {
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
            mLeftTopLeftAdd.setOnClickListener(null);
            mLeftTopRightAdd.setOnClickListener(null);
            mLeftBottomRightAdd.setOnClickListener(null);
            mLeftBottomLeftAdd.setOnClickListener(null);
            mRightTopLeftAdd.setOnClickListener(null);
            mRightTopRightAdd.setOnClickListener(null);
            mRightBottomRightAdd.setOnClickListener(null);
            mRightBottomLeftAdd.setOnClickListener(null);
            // Clearing the fields makes updateView and the visibility helpers no-ops until the
            // next inflation binds them again.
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
     * Sends the same flag to the widget in each of the ten slot frames, then refreshes the host's
     * page state.
     */
    private void informAllWidgetVisibility(boolean isVisible) {
        informWidgetVisibility(mLeftBigLayout, isVisible);
        informWidgetVisibility(mLeftTopLeftLayout, isVisible);
        informWidgetVisibility(mLeftTopRightLayout, isVisible);
        informWidgetVisibility(mLeftBottomRightLayout, isVisible);
        informWidgetVisibility(mLeftBottomLeftLayout, isVisible);
        informWidgetVisibility(mRightBigLayout, isVisible);
        informWidgetVisibility(mRightTopLeftLayout, isVisible);
        informWidgetVisibility(mRightTopRightLayout, isVisible);
        informWidgetVisibility(mRightBottomRightLayout, isVisible);
        informWidgetVisibility(mRightBottomLeftLayout, isVisible);
        notifyHostAboutPageState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the view update on each resume, so slots reflect the current entry and edit
        // flag.
        updateView();
    }

    /**
     * Accepts a null frame, as happens before inflation or after onDestroyView.
     */
    private void informWidgetVisibility(@Nullable final SquareFrameLayout parent, boolean visible) {
        if (parent != null) {
            // getChildAt(0) returns null for an empty frame, so empty slots are skipped.
            View widget = parent.getChildAt(0);
            if (widget != null && widget instanceof AddonWidget) {
                ((AddonWidget) widget).onVisibilityChanged(visible);
            }
        }
    }
}
