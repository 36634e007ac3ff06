/*
 * Shows a page of add-on widgets split into two halves, each holding either one big widget or up
 * to four small ones, as recorded in a UserWidgetPageEntry. init stores the entry, the edit flag
 * and the callback, then builds the view tree through updatePageView. onCreateView inflates the
 * page layout, binds the slot views and listeners, and renders through updateView. updateView
 * sends each slot to showWidget, which reuses, creates or releases the AddonWidget inside a
 * SquareFrameLayout, while resolveSmallWidget(s) set delete, add and overlay visibility from
 * editMode. Taps go to onClick, which either clears a slot through UserWidgetPageUtils or asks the
 * callback to choose a widget, and detaching from the window hides the widgets and unbinds all
 * slots until updatePageView runs again.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.ui.DeleteRelativeLayout;
import cz.quatano.android.oneapp.lib.ui.EditCompleteWidgetView;
import cz.quatano.android.oneapp.lib.ui.square.SquareFrameLayout;

import timber.log.Timber;

/**
 * Acts as the AddonWidgetHost handed to each widget it creates, and as the single click listener
 * for the delete and add controls.
 */
public class WidgetsDashboardView extends FrameLayout implements  AddonWidgetHost, View.OnClickListener {

    /**
     * Page being shown. When it is null, updateView clears all ten slots and getWidgetId falls
     * back to a negative base.
     */
    private UserWidgetPageEntry widgetPageEntry;
    /**
     * Receives add requests from onClick and page-state notifications; each use checks for null
     * first.
     */
    private IWidgetDashboardCallback callback;
    /**
     * Each half has a big slot, a complete-edit overlay, and four small slots made of a
     * SquareFrameLayout, an add icon and a DeleteRelativeLayout wrapper. All of these are bound in
     * onCreateView and set to null in onDestroyView.
     */
    private SquareFrameLayout mLeftBigLayout;
    private EditCompleteWidgetView mLeftCompleteEdit;
    private SquareFrameLayout mLeftTopLeftLayout;
    private ImageView mLeftTopLeftAdd;
    private DeleteRelativeLayout mLeftTopLeftDelete;
    private SquareFrameLayout mLeftTopRightLayout;
    private ImageView mLeftTopRightAdd;
    private DeleteRelativeLayout mLeftTopRightDelete;
    private SquareFrameLayout mLeftBottomRightLayout;
    private ImageView mLeftBottomRightAdd;
    private DeleteRelativeLayout mLeftBottomRightDelete;
    private SquareFrameLayout mLeftBottomLeftLayout;
    private ImageView mLeftBottomLeftAdd;
    private DeleteRelativeLayout mLeftBottomLeftDelete;
    private DeleteRelativeLayout mLeftBigDelete;
    private SquareFrameLayout mRightBigLayout;
    private EditCompleteWidgetView mRightCompleteEdit;
    private SquareFrameLayout mRightTopLeftLayout;
    private ImageView mRightTopLeftAdd;
    private DeleteRelativeLayout mRightTopLeftDelete;
    private SquareFrameLayout mRightTopRightLayout;
    private ImageView mRightTopRightAdd;
    private DeleteRelativeLayout mRightTopRightDelete;
    private SquareFrameLayout mRightBottomRightLayout;
    private ImageView mRightBottomRightAdd;
    private DeleteRelativeLayout mRightBottomRightDelete;
    private SquareFrameLayout mRightBottomLeftLayout;
    private ImageView mRightBottomLeftAdd;
    private DeleteRelativeLayout mRightBottomLeftDelete;
    private DeleteRelativeLayout mRightBigDelete;

    /**
     * Set by onDestroyView and cleared at the start of onCreateView. onCreateView stops after
     * inflating if it finds the flag set again.
     */
    private boolean mDestroyView = false;
    /**
     * Stays false until the first onCreateView, so updatePageView knows whether an old tree has to
     * be torn down first.
     */
    private boolean initialized = false;
    /**
     * Read on every render to decide whether delete buttons, add icons and the complete-edit
     * overlay are shown.
     */
    private boolean editMode;
    /**
     * Mirrors window visibility. It is passed to each widget created later in showWidget, because
     * the attach-time notification has already gone out by then.
     */
    private boolean isViewVisible;


    /**
     * ctor.
     *
     * @param context {@link Context}.
     */
    public WidgetsDashboardView(@NonNull Context context) {
        super(context);
    }

    /**
     * ctor.
     *
     * @param context {@link Context}.
     * @param attrs {@link AttributeSet}.
     */
    public WidgetsDashboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ctor.
     *
     * @param context {@link Context}.
     * @param attrs {@link AttributeSet}.
     * @param defStyleAttr style attr.
     */
    public WidgetsDashboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ctor.
     *
     * @param context {@link Context}.
     * @param attrs {@link AttributeSet}.
     * @param defStyleAttr style attr.
     * @param defStyleRes style res.
     */
    public WidgetsDashboardView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Init logic.
     *
     * @param widgetPageEntry {@link UserWidgetPageEntry}.
     * @param editMode {@code boolean}.
     * @param callback {@link IWidgetDashboardCallback}.
     */
    public void init(@NonNull UserWidgetPageEntry widgetPageEntry, boolean editMode,
            @NonNull IWidgetDashboardCallback callback) {
        // Until onCreateView has bound the slots, updateView returns without drawing. Calling init
        // again rebuilds the whole tree.
        this.widgetPageEntry = widgetPageEntry;
        this.editMode = editMode;
        this.callback = callback;

        updatePageView();
    }

    /**
     * Host callback that detaches the widget from the ViewGroup holding it. A null widget, or one
     * with no ViewGroup parent, is ignored. showWidget uses it to empty a slot.
     */
    @Override
    public void releaseWidget(AddonWidget widget) {
        if (widget != null) {
            final ViewParent vParent = widget.getParent();
            if (vParent != null && vParent instanceof ViewGroup) {
                ((ViewGroup) vParent).removeView(widget);
            }
        }
    }

    /**
     * Re-renders the current entry in the new mode, then reports page state to the callback, which
     * may receive a null entry.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        updateView();

        if (callback != null) {
            callback.notifyHostAboutPageState(widgetPageEntry);
        }
    }

    /**
     * Maps the tapped control to a slot. Small positions run 0-3 on the left and 4-7 on the right,
     * in the order top-left, top-right, bottom-right, bottom-left. Big slots use 0 (left) and 1
     * (right) and set isBigWidget. Delete wrappers keep isDelete true, while add icons and big
     * layouts set it false. For example, right_bottom_right_add gives position 6, small, add.
     */
    @Override
    public void onClick(final View aView) {
        int position = -1;
        boolean isDelete = true;
        boolean isBigWidget = false;

        if (aView.getId() == R.id.left_big_delete) {
            position = 0;
            isBigWidget = true;
        } else if (aView.getId() == R.id.left_top_left_delete) {
            position = 0;
        } else if (aView.getId() == R.id.left_top_right_delete) {
            position = 1;
        } else if (aView.getId() == R.id.left_bottom_right_delete) {
            position = 2;
        } else if (aView.getId() == R.id.left_bottom_left_delete) {
            position = 3;
        } else if (aView.getId() == R.id.right_big_delete) {
            isBigWidget = true;
            position = 1;
        } else if (aView.getId() == R.id.right_top_left_delete) {
            position = 4;
        } else if (aView.getId() == R.id.right_top_right_delete) {
            position = 5;
        } else if (aView.getId() == R.id.right_bottom_right_delete) {
            position = 6;
        } else if (aView.getId() == R.id.right_bottom_left_delete) {
            position = 7;
        } else if (aView.getId() == R.id.left_big_layout) {
            isDelete = false;
            isBigWidget = true;
            position = 0;
        } else if (aView.getId() == R.id.left_top_left_add) {
            isDelete = false;
            position = 0;
        } else if (aView.getId() == R.id.left_top_right_add) {
            isDelete = false;
            position = 1;
        } else if (aView.getId() == R.id.left_bottom_right_add) {
            isDelete = false;
            position = 2;
        } else if (aView.getId() == R.id.left_bottom_left_add) {
            isDelete = false;
            position = 3;
        } else if (aView.getId() == R.id.right_big_layout) {
            isDelete = false;
            isBigWidget = true;
            position = 1;
        } else if (aView.getId() == R.id.right_top_left_add) {
            isDelete = false;
            position = 4;
        } else if (aView.getId() == R.id.right_top_right_add) {
            isDelete = false;
            position = 5;
        } else if (aView.getId() == R.id.right_bottom_right_add) {
            isDelete = false;
            position = 6;
        } else if (aView.getId() == R.id.right_bottom_left_add) {
            isDelete = false;
            position = 7;
        }

        // Delete path: the slot is written back as null asynchronously, and this method does not
        // re-render the page.
        if (isDelete) {
            if (widgetPageEntry != null) {
                String className = widgetPageEntry.getWidgetAtposition(position, isBigWidget);
                if (className != null) {
                    // Get widget component
                    WidgetComponent widgetComponent;

                    if (isBigWidget) {
                        widgetComponent = App.getInstance().getAddonManager().getBigWidgetManager()
                                .findWidgetComponent(className);
                    } else {
                        widgetComponent = App.getInstance().getAddonManager().getSmallWidgetManager()
                                .findWidgetComponent(className);
                    }
                }
            }

            // A false result means the update did not start. Only an error is logged, and the
            // widget on screen is still notified below.
            if (widgetPageEntry != null && !UserWidgetPageUtils.setWidgetAsync(App.getInstance().getApplicationContext(),
                    widgetPageEntry.getId(), position, isBigWidget, null)) {
                Timber.e("Could not start update of widget page with parameters "
                                + "ID: %d Position: %d BigWidget: %b, Value null",
                        widgetPageEntry.getId(), position, isBigWidget);
            }

            // Notify the hosted widget that it was deleted
            if (aView instanceof ViewGroup) {
                // Notification happens only when the wrapper's first child is the slot's
                // SquareFrameLayout and that layout's first child is the widget. The widget is
                // first told it is hidden, then that it was deleted.
                final ViewGroup rootViewGroup = (ViewGroup) aView;

                // Let's check if we have the root one layout
                if (rootViewGroup.getChildCount() > 0
                        && rootViewGroup.getChildAt(0) instanceof SquareFrameLayout) {
                    final SquareFrameLayout widgetLayout
                            = (SquareFrameLayout) rootViewGroup.getChildAt(0);
                    if (widgetLayout.getChildCount() > 0) {
                        // First child should be the Widget one.
                        if (widgetLayout.getChildAt(0) instanceof AddonWidget) {
                            ((AddonWidget) widgetLayout.getChildAt(0)).onVisibilityChanged(false);
                            ((AddonWidget) widgetLayout.getChildAt(0)).onWidgetDeleted();
                        }
                    }
                }
            }
        } else {
            // Add path: the callback chooses a widget for this slot position, given the page id
            // and the page's own position.
            if (callback != null) {
                callback.chooseWidgets(widgetPageEntry.getId(), position,
                        isBigWidget, widgetPageEntry.getPosition());
            }
        }
    }

    /**
     * Only records the flag. Widgets already shown are not notified here; the flag is used for
     * widgets created later.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        isViewVisible = visibility == VISIBLE;
    }

    public void onCreateView() {
        // Inflate the page layout
        mDestroyView = false;

        // Inflated without a root; the resulting root is added to this FrameLayout at index 0 once
        // the lookups are done.
        final View view = inflate(getContext(), R.layout.widgets_auto_fragment_page, null);
        // If onDestroyView has run since the flag was cleared, returns before binding anything and
        // leaves the slots unbound.
        if (mDestroyView) {
            return;
        }

        // Init views.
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

        addView(view, 0);

        // Needs the fields bound above, because updateView returns early while mLeftBigDelete is
        // null.
        updateView();

        // Taps on the left overlay are forwarded as taps on the matching add icon or the big
        // layout. onClick therefore takes its add path, with left positions 0-3 or big position 0.
        mLeftCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
            @Override
            public void onTopLeftClick() {
                WidgetsDashboardView.this.onClick(mLeftTopLeftAdd);
            }

            @Override
            public void onTopRightClick() {
                WidgetsDashboardView.this.onClick(mLeftTopRightAdd);
            }

            @Override
            public void onBottomRightClick() {
                WidgetsDashboardView.this.onClick(mLeftBottomRightAdd);
            }

            @Override
            public void onBottomLeftClick() {
                WidgetsDashboardView.this.onClick(mLeftBottomLeftAdd);
            }

            @Override
            public void onCenterClick() {
                WidgetsDashboardView.this.onClick(mLeftBigLayout);
            }

        });
        // Same forwarding for the right half, which gives positions 4-7 or big position 1.
        mRightCompleteEdit.setOnEditItemClickListener(new EditCompleteWidgetView.OnEditItemClickListener() {
            @Override
            public void onTopLeftClick() {
                WidgetsDashboardView.this.onClick(mRightTopLeftAdd);
            }

            @Override
            public void onTopRightClick() {
                WidgetsDashboardView.this.onClick(mRightTopRightAdd);
            }

            @Override
            public void onBottomRightClick() {
                WidgetsDashboardView.this.onClick(mRightBottomRightAdd);
            }

            @Override
            public void onBottomLeftClick() {
                WidgetsDashboardView.this.onClick(mRightBottomLeftAdd);
            }

            @Override
            public void onCenterClick() {
                WidgetsDashboardView.this.onClick(mRightBigLayout);
            }
        });
        // One listener serves all ten delete wrappers and eight add icons. The big layouts are
        // reached only through the overlays' onCenterClick.
        mLeftBigDelete.setOnClickListener(this);
        mLeftTopLeftDelete.setOnClickListener(this);
        mLeftTopRightDelete.setOnClickListener(this);
        mLeftBottomRightDelete.setOnClickListener(this);
        mLeftBottomLeftDelete.setOnClickListener(this);
        mRightBigDelete.setOnClickListener(this);
        mRightTopLeftDelete.setOnClickListener(this);
        mRightTopRightDelete.setOnClickListener(this);
        mRightBottomRightDelete.setOnClickListener(this);
        mRightBottomLeftDelete.setOnClickListener(this);
        mLeftTopLeftAdd.setOnClickListener(this);
        mLeftTopRightAdd.setOnClickListener(this);
        mLeftBottomRightAdd.setOnClickListener(this);
        mLeftBottomLeftAdd.setOnClickListener(this);
        mRightTopLeftAdd.setOnClickListener(this);
        mRightTopRightAdd.setOnClickListener(this);
        mRightBottomRightAdd.setOnClickListener(this);
        mRightBottomLeftAdd.setOnClickListener(this);
    }

    /**
     * Later calls drop the old tree and every slot reference before inflating again. The new
     * layouts start empty, so showWidget creates new widget instances instead of reusing old ones.
     */
    public void updatePageView() {
        if (!initialized) {
            onCreateView();
            initialized = true;
        } else {
            removeAllViews();
            onDestroyView();
            onCreateView();
        }
    }

    /**
     * Returns early while the slots are unbound, before onCreateView or after onDestroyView. Each
     * half is drawn on its own: a big widget empties and hides the four small slots, otherwise the
     * big slot is emptied and the small slots are resolved. Widget ids use index 0 for left big,
     * 1-4 for left small, 5 for right big and 6-9 for right small.
     */
    private void updateView() {
        if (mLeftBigDelete == null) {
            return;
        }

        if (widgetPageEntry != null) {
            // Both big delete wrappers stay visible whenever there is an entry. Whether their
            // button shows depends on editMode and on a big widget being set.
            mLeftBigDelete.setVisibility(VISIBLE);
            mRightBigDelete.setVisibility(VISIBLE);

            final String leftBigWidget = widgetPageEntry.getLeftBigWidget();
            final int leftBigId = getWidgetId(0);
            if (leftBigWidget != null) {
                // Big widget
                mLeftBigDelete.showDeleteButton(editMode);
                mLeftBigLayout.setVisibility(VISIBLE);
                showWidget(mLeftBigLayout, mLeftBigDelete, leftBigWidget, true, leftBigId);

                // Small widgets not visible.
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
                // With no left big widget, the big slot is emptied and hidden. The small slots use
                // id increment 0, which gives ids 1-4.
                showWidget(mLeftBigLayout, mLeftBigDelete, null, true, leftBigId);
                mLeftBigDelete.showDeleteButton(false);
                mLeftBigLayout.setVisibility(View.INVISIBLE);

                resolveSmallWidgets(widgetPageEntry.getLeftSmallWidgets(),
                        mLeftCompleteEdit, mLeftTopLeftDelete,
                        mLeftTopLeftLayout, mLeftTopLeftAdd, mLeftTopRightDelete, mLeftTopRightLayout,
                        mLeftTopRightAdd, mLeftBottomRightDelete, mLeftBottomRightLayout,
                        mLeftBottomRightAdd, mLeftBottomLeftDelete, mLeftBottomLeftLayout,
                        mLeftBottomLeftAdd, 0);
            }

            final String rightBigWidget = widgetPageEntry.getRightBigWidget();
            if (rightBigWidget != null) {
                // Big widget
                mRightBigDelete.showDeleteButton(editMode);
                mRightBigLayout.setVisibility(VISIBLE);
                showWidget(mRightBigLayout, mRightBigDelete, rightBigWidget, true, getWidgetId(5));

                // Small widgets not visible.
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
                showWidget(mRightBigLayout, mRightBigDelete, null, true, getWidgetId(5));
                mRightBigDelete.showDeleteButton(false);
                mRightBigLayout.setVisibility(View.INVISIBLE);

                // Increment 5 gives the right small slots ids 6-9.
                resolveSmallWidgets(widgetPageEntry.getRightSmallWidgets(),
                        mRightCompleteEdit, mRightTopLeftDelete,
                        mRightTopLeftLayout, mRightTopLeftAdd, mRightTopRightDelete, mRightTopRightLayout,
                        mRightTopRightAdd, mRightBottomRightDelete, mRightBottomRightLayout,
                        mRightBottomRightAdd, mRightBottomLeftDelete, mRightBottomLeftLayout,
                        mRightBottomLeftAdd, 5);
            }
        } else {
            // With no entry, every slot is released and both big delete wrappers are hidden.
            // getWidgetId then uses the negative base.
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

    /**
     * Swaps the entry without inflating again. showWidget keeps any widget whose class still
     * matches, so only slots whose class changed get a new instance.
     */
    public void updateWidgetView(UserWidgetPageEntry aPageEntry) {
        this.widgetPageEntry = aPageEntry;

        updateView();
    }

    /**
     * Makes the slot layout hold exactly the widget named by aWidgetClassName, or nothing when the
     * name is null or empty.
     */
    private void showWidget(final SquareFrameLayout layout,
            final DeleteRelativeLayout deleteWidget, @Nullable final String aWidgetClassName,
            final boolean isBigWidget, final int aWidgetId) {
        int count = layout.getChildCount();
        AddonWidget actualView = null;
        if (count > 0) {
            // Extra children are removed from the front, which keeps the one added last. For
            // example, three children lead to two removeViewAt(0) calls.
            if (layout.getChildCount() != 1) {
                count = layout.getChildCount();
                Timber.e("Multiple children (%d) in Widget FrameLayout", count);
                for (int i = 0; i < count - 1; i++) {
                    layout.removeViewAt(0);
                }
            }

            final View view = layout.getChildAt(0);
            // A child that is not a widget is removed, so actualView stays null and any named
            // widget is created fresh.
            if (view instanceof AddonWidget) {
                actualView = (AddonWidget) view;
            } else {
                Timber.e("Widget FrameLayout hosts non Widget View %s", view.getClass().getName());
                layout.removeView(view);
            }
        }

        // No name: the current widget, if there is one, is released and the slot is left empty.
        if (TextUtils.isEmpty(aWidgetClassName)) {
            // Release Widget
            if (actualView != null) {
                releaseWidget(actualView);
            }
        } else {
            WidgetComponent widgetComponent;

            // Get widget component
            if (isBigWidget) {
                widgetComponent = App.getInstance().getAddonManager().getBigWidgetManager()
                        .findWidgetComponent(aWidgetClassName);
            } else {
                widgetComponent = App.getInstance().getAddonManager().getSmallWidgetManager()
                        .findWidgetComponent(aWidgetClassName);
            }

            // For an unknown class name, a null view is passed to the slot's delete wrapper
            // onClick, and the method stops without changing the current child.
            if (widgetComponent == null) {
                deleteWidget.onClick(null);
                return;
            } else if (actualView != null && TextUtils.equals(actualView.getClass().getName(),
                    widgetComponent.getClassName())) {
                // Class names are identical - both are the same.
                // Do nothing.
                return;
            }

            // A replacement happens only when the class differs. The new widget is built with this
            // view as host, the slot id, and false as the last argument.
            layout.removeAllViews();

            // Create new instance of the Addon.
            actualView = widgetComponent.getComponentInstance(getContext(), this, aWidgetId, false);
            // If creation fails, the slot is left empty and the delete wrapper is called just as
            // for an unknown class.
            if (actualView != null) {
                // Attach the new widget view
                layout.addView(actualView);
            } else {
                deleteWidget.onClick(null);
            }

            // The new widget learns the current window visibility at once. When the slot is empty
            // this does nothing.
            informWidgetVisibility(layout, isViewVisible);
        }
    }

    /**
     * The array must have exactly four entries in the order top-left, top-right, bottom-right,
     * bottom-left. Null, any other length, or four nulls counts as an empty half: all four slots
     * are cleared and the overlay shows only in edit mode. widgetIdIncrement is 0 on the left and
     * 5 on the right, so the right bottom-left slot gets getWidgetId(4 + 5), index 9.
     */
    private void resolveSmallWidgets(@Nullable final String[] smallWidget,
            final EditCompleteWidgetView completeEdit, final DeleteRelativeLayout topLeftDelete,
            final SquareFrameLayout topLeftLayout, final ImageView topLeftAdd,
            final DeleteRelativeLayout topRightDelete, final SquareFrameLayout topRightLayout,
            final ImageView topRightAdd, final DeleteRelativeLayout bottomRightDelete,
            final SquareFrameLayout bottomRightLayout, final ImageView bottomRightAdd,
            final DeleteRelativeLayout bottomLeftDelete, final SquareFrameLayout bottomLeftLayout,
            final ImageView bottomLeftAdd, final int widgetIdIncrement) {
        if ((smallWidget == null) || (smallWidget.length != 4) || containsOnlyNulls(smallWidget)) {
            completeEdit.setVisibility(editMode ? VISIBLE : INVISIBLE);
            showWidget(topLeftLayout, topLeftDelete, null, false, getWidgetId(1 + widgetIdIncrement));
            showWidget(topRightLayout, topRightDelete, null, false, getWidgetId(2 + widgetIdIncrement));
            showWidget(bottomRightLayout, bottomRightDelete, null, false, getWidgetId(3 + widgetIdIncrement));
            showWidget(bottomLeftLayout, bottomLeftDelete, null, false, getWidgetId(4 + widgetIdIncrement));

            topLeftDelete.setVisibility(INVISIBLE);
            topRightDelete.setVisibility(INVISIBLE);
            bottomRightDelete.setVisibility(INVISIBLE);
            bottomLeftDelete.setVisibility(INVISIBLE);
        } else {
            completeEdit.setVisibility(INVISIBLE);
            resolveSmallWidget(smallWidget[0], topLeftDelete, topLeftLayout, topLeftAdd, getWidgetId(1 + widgetIdIncrement));
            resolveSmallWidget(smallWidget[1], topRightDelete, topRightLayout, topRightAdd, getWidgetId(2 + widgetIdIncrement));
            resolveSmallWidget(smallWidget[2], bottomRightDelete, bottomRightLayout, bottomRightAdd, getWidgetId(3 + widgetIdIncrement));
            resolveSmallWidget(smallWidget[3], bottomLeftDelete, bottomLeftLayout, bottomLeftAdd, getWidgetId(4 + widgetIdIncrement));
        }
    }

    /**
     * The slot is filled or cleared first, then visibility is set. A filled slot shows its layout,
     * with the delete button only in edit mode. An empty slot shows the add icon in edit mode;
     * outside edit mode only the delete wrapper is hidden, and layout and add-icon visibility are
     * left as they were.
     */
    private void resolveSmallWidget(@Nullable final String smallWidget,
            final DeleteRelativeLayout delete, final SquareFrameLayout layout,
            final ImageView addView, final int aWidgetIdx) {
        // Show the widget or clear its area
        showWidget(layout, delete, smallWidget, false, aWidgetIdx);
        if (smallWidget != null) {
            // show delete and layout
            delete.setVisibility(VISIBLE);
            delete.showDeleteButton(editMode);
            layout.setVisibility(VISIBLE);
            addView.setVisibility(INVISIBLE);
        } else {
            if (editMode) {
                // Show add widget icon.
                delete.setVisibility(VISIBLE);
                delete.showDeleteButton(false);
                layout.setVisibility(INVISIBLE);
                addView.setVisibility(VISIBLE);
            } else {
                // When is not addon available and not in edit mode, set hide this Widget area
                delete.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * @return {@code true} when no small widget is set.
     */
    private boolean containsOnlyNulls(final String[] aSmallWidget) {
        // Returns false at the first non-null entry; an empty array yields true.
        for (String widget : aSmallWidget) {
            if (widget != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The widget id is the entry id times ten plus the slot index, so entry id 3 with index 7
     * gives 37. With no entry or id the base is -1, so index 7 gives -3. The long id is narrowed
     * to int before multiplying, so the product uses int arithmetic.
     */
    private int getWidgetId(final int aWidgetIndexd) {
        return (int) (widgetPageEntry != null && widgetPageEntry.getId() != null
                ? widgetPageEntry.getId().longValue() : -1L) * 10 + aWidgetIndexd;
    }

    /**
     * Null layouts are skipped, so after onDestroyView this does nothing. Only the first child is
     * checked, in line with showWidget keeping one child per slot.
     */
    private void informWidgetVisibility(final SquareFrameLayout aLayout, final boolean isVisible) {
        if (aLayout != null) {
            final View view = aLayout.getChildAt(0);
            if (view != null) {
                if (view instanceof AddonWidget) {
                    ((AddonWidget) view).onVisibilityChanged(isVisible);
                }
            }
        }
    }

    /**
     * Tells the hosted widgets they are visible. After a detach the slot fields are null, so no
     * widget is reached until updatePageView rebuilds the tree.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        informAllWidgetVisibility(true);
    }

    /**
     * Widgets must be told they are hidden before onDestroyView sets the slot layouts to null;
     * otherwise informWidgetVisibility would find nothing to notify.
     */
    @Override
    protected void onDetachedFromWindow() {
        informAllWidgetVisibility(false);

        onDestroyView();

        super.onDetachedFromWindow();
    }

    /**
     * Also called from updatePageView before inflating again. Removes the click listeners from the
     * delete and add controls and drops every slot reference, but does not remove the views
     * themselves. All fields are bound together, so checking mLeftBigDelete alone is enough.
     */
    private void onDestroyView() {
        mDestroyView = true;

        // Set listener to null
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
        }
    }

    /**
     * Walks all ten slots, then reports page state to the callback even when the slots are
     * unbound.
     */
    public void informAllWidgetVisibility(final boolean isVisible) {
        // Notify the widgets about their visibility.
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

        if (callback != null) {
            callback.notifyHostAboutPageState(widgetPageEntry);
        }
    }
}
