package cz.quatano.android.oneapp.addon.logbook.app.listener;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewParent;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.app.adapter.RidesAdapter;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.lib.R;

/**
 * Callback ItemTouchHelper. Detects swipe to delete action
 */
public class SwipeToDelete extends ItemTouchHelper.SimpleCallback
{
    private final Context mContext;
    private final RidesAdapter mAdapter;
    private final Drawable mDeleteBackground;
    private final Drawable mXMark;
    private final int mXMarkMargin;
    private final RecyclerView.ItemDecoration mDecoration;
    private final Handler mDbHandler;
    private Snackbar mUndoBar;
    private static HandlerThread sDbThread;

    /**
     * @param ctx source context
     * @param adapter source {@link RidesAdapter}
     */
    public SwipeToDelete(Context ctx, RidesAdapter adapter)
    {
        // Drag flags are 0 and only LEFT is passed, so items can never be dragged and can only be
        // swiped right to left.
        super(0, ItemTouchHelper.LEFT);

        mContext = ctx;
        mAdapter = adapter;

        // Provider writes run on one shared background thread, off the UI thread, in the order
        // they are posted.
        mDbHandler = new Handler(dbLooper());

        mDeleteBackground = new ColorDrawable(Color.RED);
        mXMark = ContextCompat.getDrawable(ctx, R.drawable.ic_delete_item);
        mXMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mXMarkMargin = ctx.getResources().getDimensionPixelOffset(R.dimen.logbook_rides_padding_holder);

        // This decoration paints the red strip behind rows while the item animator closes the gap
        // left by a removed ride.
        mDecoration = new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                drawDecoration(c, parent);
                super.onDraw(c, parent, state);
            }
        };
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Reordering is not supported, so a move is always refused.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // The holder may already be detached from the adapter, in which case the position is
        // NO_POSITION and nothing is removed.
        int position = viewHolder.getAdapterPosition();
        // only ride items (view type 1) can be swiped away
        if(position == RecyclerView.NO_POSITION
                || RidesAdapter.ROW
                != mAdapter.getItemViewType(position))
        {
            return;
        }

        ViewParent parent = viewHolder.itemView.getParent();

        // The ride is removed from the list at once, but in the database it is only marked hidden,
        // so undo can bring it back.
        RideEntry entry = mAdapter.removeItem(position);

        if (null != entry && null != entry.getId())
        {
            setRideVisibilityAsync(entry.getId(), false);

            // The undo bar is shown only while the swiped view still has a View parent for the
            // Snackbar to attach to. The hide is already queued either way.
            if (null == parent || !(parent instanceof View))
            {
                return;
            }

            showUndoBar(viewHolder.itemView, entry, position);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        int position = viewHolder.getAdapterPosition();
        if(position == RecyclerView.NO_POSITION
                || RidesAdapter.ROW
                != mAdapter.getItemViewType(position))
        {
            return;
        }

        View itemView = viewHolder.itemView;
        // This strip runs from the swiped edge to the item's right edge. dX is negative when
        // swiping left, e.g. right 1080 and dX -300 gives a strip from 780 to 1080.
        Rect from = new Rect(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mDeleteBackground.setBounds(from);
        mDeleteBackground.draw(c);

        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = mXMark.getIntrinsicWidth();
        int intrinsicHeight = mXMark.getIntrinsicHeight();

        // Calculate position of delete icon
        int xMarkLeft = itemView.getRight() - mXMarkMargin - intrinsicWidth;
        int xMarkRight = itemView.getRight() - mXMarkMargin;
        // Centres the icon vertically, e.g. item height 200 and icon height 48 puts the icon 76 px
        // below the item top.
        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int xMarkBottom = xMarkTop + intrinsicHeight;
        mXMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

        // Clipping to the revealed strip keeps the icon hidden until the swipe uncovers it.
        c.save();
        c.clipRect(from);
        mXMark.draw(c);

        c.restore();

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private void drawDecoration(Canvas c, RecyclerView parent) {
        // Draws only while the item animator is running, which is during the gap-closing animation
        // after a removal.
        if (!parent.getItemAnimator().isRunning()) {
            return;
        }

        // some items might be animating down and some items might be animating up to close the gap left by the removed item
        // this is not exclusive, both movement can be happening at the same time
        int drawWidth = parent.getWidth();
        int childCount = parent.getLayoutManager().getChildCount();
        View lastViewComingDown = null;
        View firstViewComingUp = null;

        int swipedHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getLayoutManager().getChildAt(i);

            float translationY = child.getTranslationY();

            // A negative translation means the view is drawn above its final place and is moving
            // down. The last such view and the first view moving up bound the gap.
            if (translationY < 0) {
                lastViewComingDown = child;
            } else if (translationY > 0) {
                if (firstViewComingUp == null)
                    firstViewComingUp = child;
            }
        }

        // If no child is translated, the rect stays zero-height and nothing visible is drawn.
        Rect from = new Rect(0, 0, drawWidth, 0);
        if (lastViewComingDown != null && firstViewComingUp != null) {
            // views are coming down AND going up to fill the void
            from.left = 0;
            from.top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
            from.right = drawWidth;
            from.bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();

        } else if (lastViewComingDown != null) {
            // views are going down to fill the void
            from.left = 0;
            from.top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
            from.right = drawWidth;
            from.bottom = lastViewComingDown.getBottom() + swipedHeight;
        } else if (firstViewComingUp != null) {
            // views are coming up to fill the void
            from.left = 0;
            from.top = firstViewComingUp.getTop();
            from.right = drawWidth;
            from.bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
        }

        mDeleteBackground.setBounds(from);
        mDeleteBackground.draw(c);

        c.save();
        c.clipRect(from);
        mXMark.draw(c);
        c.restore();
    }

    /**
     * @return instance of decoration to use when swiping
     */
    public RecyclerView.ItemDecoration getDecoration()
    {
        return mDecoration;
    }

    /**
     * Show undo bar when ride is removed from list
     * @param view source for used for {@link Snackbar}
     * @param ride where id is available for saving back to DB
     * @param position where ride is stored for return data to
     */
    private void showUndoBar(View view, RideEntry ride, int position){
        // check for other undo
        if (null != mUndoBar && mUndoBar.isShown()) {
            // Only one undo bar exists at a time. Dismissing the old one leaves its ride hidden.
            mUndoBar.dismiss();
        }

        mUndoBar = Snackbar.make(view, R.string.logbook_ride_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.logbook_undo, v -> {
                    if(null != mUndoBar){
                        mUndoBar.dismiss();
                    }

                    // The ride is reinserted at the position it had when it was swiped.
                    mAdapter.addItem(position, ride);
                    // Both writes go through the same handler with the same delay, so the show
                    // runs after the earlier hide.
                    setRideVisibilityAsync(ride.getId(), true);
                });
        mUndoBar.show();
    }

    private static synchronized Looper dbLooper()
    {
        if (null == sDbThread)
        {
            sDbThread = new HandlerThread(SwipeToDelete.class.getName());
            sDbThread.start();
        }
        return sDbThread.getLooper();
    }

    private void setRideVisibilityAsync(long rideId, boolean visible){
        // write into provider after undo time period
        mDbHandler.postDelayed(() -> saveRideVisibility(rideId, visible), 500);

    }

    /**
     * Returns true only when exactly one row changed. The delete analytics tag is sent only for a
     * successful hide.
     */
    private boolean saveRideVisibility(long id, boolean visible){
        ContentValues cv = new ContentValues(1);
        cv.put("logbookVisible", visible);
        Uri rideUri = ContentUris.withAppendedId(RideEntry.CONTENT_URI, id);

        int updated = mContext.getApplicationContext()
                .getContentResolver()
                .update(rideUri, cv, null, null);

        // tag delete
        if(updated == 1 && !visible){
            CtaNames.tagCta(mContext.getApplicationContext(), "logbook", "delete");
        }

        return updated == 1;
    }
}
