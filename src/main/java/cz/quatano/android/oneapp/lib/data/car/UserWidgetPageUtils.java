/*
 * Keeps an ordered list of widget pages in a content provider, where each row has two big and
 * eight small widget slots plus a "position" column. Inserting or deleting a page also shifts the
 * positions of the pages after it in the same applyBatch call, so positions stay consecutive.
 * deleteEmptyPages prunes pages with no widgets, optionally keeping one trailing empty page or an
 * empty first page, and re-creates a page when none would remain. The async entry points post
 * their work to one lazily created background HandlerThread, so posted runnables run one after
 * another. Successful deletePage and updatePage calls store the current time under SP_LAST_UPDATE,
 * which getLastUpdate reads back.
 */
package cz.quatano.android.oneapp.lib.data.car;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import java.util.ArrayList;

import timber.log.Timber;

public final class UserWidgetPageUtils {

    /**
     * Number of small slots per page; setWidgetAsync accepts small positions 0 to 7 against it,
     * and it also sizes a freshly created small-widget array.
     */
    public static final int SMALL_WIDGETS = 8;
    /**
     * Number of big slots per page; setWidgetAsync accepts big positions 0 and 1 only.
     */
    public static final int BIG_WIDGETS = 2;

    /**
     * Preference key for the last successful delete or update time, written by deletePage and
     * updatePage and read by getLastUpdate.
     */
    public static final String SP_LAST_UPDATE = "widgets_updated";

    /**
     * Shared by every async method; getHandler creates it on first use.
     */
    private static Handler sHandler;

    private UserWidgetPageUtils() {
    }

    /**
     * Starts the "UserWidgets" thread only on the first call and reuses its handler afterwards;
     * the thread is never quit here.
     */
    private static Handler getHandler() {
        if (sHandler == null) {
            // Create working thread
            final HandlerThread workingThread = new HandlerThread("UserWidgets");
            workingThread.start();
            sHandler = new Handler(workingThread.getLooper());
        }
        return sHandler;
    }

    @WorkerThread
    public static Cursor getAllPages(Context context) {
        // Returns every page ordered by position ascending; the caller owns the cursor and must
        // close it.
        return context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI, null, null, null, "position ASC");
    }

    @Nullable
    @WorkerThread
    public static Cursor getPageById(Context context, long id) {
        // Selects the single row through its id URI rather than a selection clause; the caller
        // must close the cursor.
        return context.getContentResolver().query(
                ContentUris.withAppendedId(UserWidgetPageEntry.CONTENT_URI, id),
                null, null, null, null);
    }

    @Nullable
    @WorkerThread
    public static Cursor getPageByPosition(Context context, int position) {
        // The position is bound as a string selection argument; the caller must close the cursor.
        return context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI,
                null, "position = ?", new String[]{Integer.toString(position)}, null);
    }

    @WorkerThread
    public static boolean deletePage(Context context, UserWidgetPageEntry entry) {
        // Reads only the pages after the deleted one, so their positions can be shifted down to
        // close the gap.
        Cursor cursor = context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI,
                new String[]{"_id", "position"},
                "position > ?", new String[]{Integer.toString(entry.getPosition())}, "position ASC");
        // One delete followed by one update per later page, all sent in a single applyBatch call.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete selected position
        operations.add(ContentProviderOperation
                .newDelete(ContentUris.withAppendedId(UserWidgetPageEntry.CONTENT_URI, entry.getId()))
                .withExpectedCount(1)
                .withYieldAllowed(false)
                .build());

        // Update positions
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A missing id (null) or position (-1) causes that row to be skipped rather than
                // rewritten with a bad value.
                final Long id = CursorUtils.getLong(cursor, "_id", null);
                final int position = CursorUtils.getInteger(cursor, "position", -1);

                if (id != null && position >= 0) {
                    // Each later page moves down by one, e.g. deleting position 2 from pages 0 to
                    // 4 turns 3 and 4 into 2 and 3. withExpectedCount(1) makes the batch throw
                    // OperationApplicationException if a row no longer matches.
                    operations.add(ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(UserWidgetPageEntry.CONTENT_URI, id))
                            .withValue("position", position - 1)
                            .withExpectedCount(1)
                            .withYieldAllowed(false)
                            .build());
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the batch runs, because the batch only needs the operations
        // list.
        CursorUtils.closeCursor(cursor);

        try {
            context.getContentResolver().applyBatch("cz.quatano.android.oneapp.lib.addon", operations);
            // The timestamp is written only after the batch succeeds.
            StorageUtils.saveLong(SP_LAST_UPDATE, System.currentTimeMillis());
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            // A provider or count failure is logged and reported as false instead of being thrown.
            Timber.e(e, "Could not delete UserWidgetPageEntry");
            return false;
        }
    }

    /**
     * Works in three queries: it finds the highest page holding any widget, picks the first empty
     * page above it to keep, and then deletes every other empty page. It returns false if any
     * deletion failed.
     */
    public static boolean deleteEmptyPages(Context context, boolean addEmptyPage) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor;

        // Get last page with widget
        cursor = resolver.query(
                UserWidgetPageEntry.CONTENT_URI,
                new String[]{"position"},
                // SELECTION
                "big_widget_1 IS NOT NULL OR " +
                        "big_widget_2 IS NOT NULL OR " +
                        "small_widget_1 IS NOT NULL OR " +
                        "small_widget_2 IS NOT NULL OR " +
                        "small_widget_3 IS NOT NULL OR " +
                        "small_widget_4 IS NOT NULL OR " +
                        "small_widget_5 IS NOT NULL OR " +
                        "small_widget_6 IS NOT NULL OR " +
                        "small_widget_7 IS NOT NULL OR " +
                        "small_widget_8 IS NOT NULL", null,
                // SORT
                "position DESC " +
                        "LIMIT 1");

        // Read position
        int lastWidgetPosition = -1;
        // lastWidgetPosition stays -1 when no page has a widget, so the next query then considers
        // every empty page, because all positions are above -1.
        if (cursor != null && cursor.moveToFirst()) {
            lastWidgetPosition = CursorUtils.getInteger(cursor, "position", -1);
        }

        CursorUtils.closeCursor(cursor);


        // Get first page without widget (or first page which should be empty)
        cursor = resolver.query(
                UserWidgetPageEntry.CONTENT_URI,
                new String[]{"_id", "position"},
                // SELECTION
                "big_widget_1 IS NULL AND " +
                        "big_widget_2 IS NULL AND " +
                        "small_widget_1 IS NULL AND " +
                        "small_widget_2 IS NULL AND " +
                        "small_widget_3 IS NULL AND " +
                        "small_widget_4 IS NULL AND " +
                        "small_widget_5 IS NULL AND " +
                        "small_widget_6 IS NULL AND " +
                        "small_widget_7 IS NULL AND " +
                        "small_widget_8 IS NULL AND " +
                        "position > ?",
                new String[]{Integer.toString(lastWidgetPosition)},
                // SORT
                "position ASC " +
                        "LIMIT 1");

        // Read position
        Long emptyPageEntryId = null;
        // This is the lowest empty page above the last widget page, i.e. the first page of the
        // trailing empty run.
        if (cursor != null && cursor.moveToFirst()) {
            int firstEmptyPosition = CursorUtils.getInteger(cursor, "position", -1);
            // Example: if pages 0 and 1 are both empty, lastWidgetPosition is -1 and the first
            // empty page is 0, so page 0 is kept even when addEmptyPage is false.
            if (addEmptyPage || firstEmptyPosition == 0) {
                // Keep one last empty page or always keep empty first page
                emptyPageEntryId = CursorUtils.getLong(cursor, "_id", null);
            }
        }

        CursorUtils.closeCursor(cursor);

        // Only page deletions affect this flag; the add at the end does not.
        boolean deleteSuccess = true;

        // Get all empty pages except selected one
        cursor = resolver.query(
                UserWidgetPageEntry.CONTENT_URI,
                new String[]{"_id"},
                // SELECTION
                "big_widget_1 IS NULL AND " +
                        "big_widget_2 IS NULL AND " +
                        "small_widget_1 IS NULL AND " +
                        "small_widget_2 IS NULL AND " +
                        "small_widget_3 IS NULL AND " +
                        "small_widget_4 IS NULL AND " +
                        "small_widget_5 IS NULL AND " +
                        "small_widget_6 IS NULL AND " +
                        "small_widget_7 IS NULL AND " +
                        "small_widget_8 IS NULL" +
                        (emptyPageEntryId != null ? " AND _id <> " + emptyPageEntryId.toString() : ""),
                null,
                // SORT
                "position ASC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Get empty page entry
                final Long pageId = CursorUtils.getLong(cursor, "_id", null);

                if (pageId != null) {
                    // The row is re-read by id because earlier deletions in this loop have already
                    // shifted positions, and deletePage needs the page's current position.
                    final Cursor emptyCursor = UserWidgetPageUtils.getPageById(context, pageId);
                    if (emptyCursor != null && emptyCursor.moveToFirst()) {

                        // Delete and reposition rest pages
                        UserWidgetPageEntry entry = new UserWidgetPageEntry(emptyCursor);
                        // Each deletion shifts the later pages down by one, so the empty pages
                        // still to come in this loop move too.
                        if (!UserWidgetPageUtils.deletePage(context, entry)) {
                            deleteSuccess = false;
                            Timber.e("could not delete empty widgets page: %s", entry.getContentValues().toString());
                        }
                    }

                    // Closed inside the loop, once per page id.
                    CursorUtils.closeCursor(emptyCursor);
                }

            } while (cursor.moveToNext());
        }

        CursorUtils.closeCursor(cursor);


        // Add empty page at the end
        if (addEmptyPage && emptyPageEntryId == null) {
            // No empty page was kept, so a fresh one is appended after the highest remaining page,
            // or at position 0 if no rows are left.
            addEmptyPageAtEnd(context);
        } else if (lastWidgetPosition < 0 && emptyPageEntryId == null) {
            // fail safe - always keep one page
            addNewPage(context, new UserWidgetPageEntry(0));
        }

        // True when every deletion succeeded, including when nothing needed deleting.
        return deleteSuccess;
    }

    /**
     * Looks only at the highest-position row and returns false when the table has no rows.
     */
    public static boolean isLastEmptyPage(Context context) {
        Cursor cursor = context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI,
                null, null, null, "position DESC " +
                        "LIMIT 1");

        boolean emptyPage = false;
        if (cursor != null && cursor.moveToFirst()) {
            final UserWidgetPageEntry lastPage = new UserWidgetPageEntry(cursor);
            emptyPage = lastPage.isEmpty();
        }

        CursorUtils.closeCursor(cursor);
        return emptyPage;
    }

    /**
     * Adds an empty page after the last page (or the first page if there is none)
     */
    public static boolean addEmptyPageAtEnd(Context context) {
        Cursor cursor = null;
        try {
            // LIMIT 1 with DESC yields at most the single highest page, so moveToLast below lands
            // on that row.
            cursor = context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI,
                    null, null, null, "position DESC " +
                            "LIMIT 1");

            // addNewPageAfter uses that page's position plus one, so no existing page has to
            // shift.
            if (cursor != null && cursor.moveToLast()) {
                // Add page at the end
                return addNewPageAfter(context, new UserWidgetPageEntry(cursor));
            }

            // fail safe - always keep one page
            return addNewPage(context, new UserWidgetPageEntry(0));

        } finally {
            // Runs on both return paths, so the cursor is always closed.
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * Creates new empty page before entry position using {@link #addNewPage}
     */
    @WorkerThread
    public static boolean addNewPageBefore(Context context, UserWidgetPageEntry selectedPage) {
        // The new page takes the selected page's position, so addNewPage pushes the selected page
        // and every later page up by one.
        UserWidgetPageEntry entry = new UserWidgetPageEntry(selectedPage.getPosition());
        return addNewPage(context, entry);
    }

    /**
     * Creates new empty page after entry position using {@link #addNewPage}
     */
    @WorkerThread
    public static boolean addNewPageAfter(Context context, UserWidgetPageEntry selectedPage) {
        // Using position plus one leaves the selected page in place and shifts only the pages
        // after it.
        UserWidgetPageEntry entry = new UserWidgetPageEntry(selectedPage.getPosition() + 1);
        return addNewPage(context, entry);
    }

    /**
     * Creates new page according to entry.
     * 1. Increase the position of all following pages by 1
     * 2. Insert new entry
     */
    @WorkerThread
    private static boolean addNewPage(Context context, UserWidgetPageEntry entry) {
        // Pages at or after the target position are read highest first, so the updates move the
        // top page first and no page is moved onto a position another page still holds.
        Cursor cursor = context.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI,
                new String[]{"_id", "position"},
                "position >= ?", new String[]{Integer.toString(entry.getPosition())}, "position DESC");
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Update positions
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final Long id = CursorUtils.getLong(cursor, "_id", null);
                final int position = CursorUtils.getInteger(cursor, "position", -1);

                if (id != null && position >= 0) {
                    // Example: inserting at 1 among pages 0, 1 and 2 first moves 2 to 3, then 1 to
                    // 2, and the insert then fills position 1.
                    operations.add(ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(UserWidgetPageEntry.CONTENT_URI, id))
                            .withValue("position", position + 1)
                            .withExpectedCount(1)
                            .withYieldAllowed(false)
                            .build());
                }
            } while (cursor.moveToNext());
        }

        CursorUtils.closeCursor(cursor);

        // Insert new page
        operations.add(ContentProviderOperation
                .newInsert(UserWidgetPageEntry.CONTENT_URI)
                .withValues(entry.getContentValues())
                .withYieldAllowed(false)
                .build());

        try {
            // Unlike deletePage, a successful insert does not update the SP_LAST_UPDATE timestamp.
            context.getContentResolver().applyBatch("cz.quatano.android.oneapp.lib.addon", operations);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            Timber.w(e, "Could not insert new UserWidgetPageEntry");
            return false;
        }
    }

    @WorkerThread
    public static boolean updatePage(Context context, UserWidgetPageEntry entry) {
        // Counts as success only when exactly one row was changed; entry.getId() must refer to an
        // existing row.
        boolean success = context.getContentResolver().update(
                ContentUris.withAppendedId(
                        UserWidgetPageEntry.CONTENT_URI,
                        entry.getId()),
                entry.getContentValues(),
                null, null) == 1;

        if (success) {
            StorageUtils.saveLong(SP_LAST_UPDATE, System.currentTimeMillis());
        }

        return success;
    }

    /**
     * Rejects a null context, a negative id or a slot outside its range before posting. A true
     * result only means the work was queued, not that the page was saved. A null packageName
     * clears the slot.
     */
    public static boolean setWidgetAsync(Context context, long pageId, int position, boolean big, String packageName) {
        if (context == null || pageId < 0 || position < 0 || (big && position >= BIG_WIDGETS) || (!big && position >= SMALL_WIDGETS)) {
            return false;
        }

        // The posted runnable keeps the application context instead of the caller's context.
        final Context appContext = context.getApplicationContext();

        return getHandler().post(() -> {
            final Cursor cursor = getPageById(appContext, pageId);
            if (cursor != null && cursor.moveToFirst()) {
                final UserWidgetPageEntry entry = new UserWidgetPageEntry(cursor);

                // Add or remove widget
                if (big) {
                    // Big slot 0 is the left widget and slot 1 is the right one.
                    if (position == 0) {
                        entry.setLeftBigWidget(packageName);
                    } else {
                        entry.setRightBigWidget(packageName);
                    }
                } else {
                    String[] swArray;
                    // Small slots 0 to 3 go to the left array at the same index, and slots 4 to 7
                    // go to the right array at position minus 4, e.g. slot 6 becomes right index
                    // 2. A missing array is replaced with a new one of length SMALL_WIDGETS.
                    if (position < 4) {
                        if ((swArray = entry.getLeftSmallWidgets()) == null) {
                            swArray = new String[SMALL_WIDGETS];
                        }
                        swArray[position] = packageName;
                        entry.setLeftSmallWidgets(swArray);
                    } else {
                        if ((swArray = entry.getRightSmallWidgets()) == null) {
                            swArray = new String[SMALL_WIDGETS];
                        }
                        swArray[position - 4] = packageName;
                        entry.setRightSmallWidgets(swArray);
                    }
                }

                // Save changes
                if (UserWidgetPageUtils.updatePage(appContext, entry)) {
                    // After each successful change, empty pages are pruned while one trailing
                    // empty page is kept. The achievement is granted only when a widget was
                    // placed, not when a slot was cleared.
                    deleteEmptyPages(appContext, true);
                    if (packageName != null) {
                        GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_19);
                    }
                    CtaNames.tagCta(appContext, "app", "widget");
                }
            } else {
                // The page may be gone when the queued runnable runs, in which case nothing is
                // changed.
                Timber.e("Could not find page for id %d", pageId);
            }

            CursorUtils.closeCursor(cursor);
        });
    }

    /**
     * Prunes empty pages without keeping a trailing one; it returns false for a null context or
     * when posting fails.
     */
    public static boolean deleteEmptyPagesAsync(Context context) {
        if (context == null) {
            return false;
        }

        final Context appContext = context.getApplicationContext();
        return getHandler().post(() -> deleteEmptyPages(appContext, false));
    }

    /**
     * Same pruning, but one trailing empty page is kept or appended.
     */
    public static boolean addSingleEmptyPageAtEndAsync(Context context) {
        if (context == null) {
            return false;
        }

        final Context appContext = context.getApplicationContext();
        return getHandler().post(() -> deleteEmptyPages(appContext, true));
    }

    public static boolean releaseWidgetAsync(@Nullable Context context, String packageName) {
        if (context == null) {
            return false;
        }

        final Context appContext = context.getApplicationContext();
        // Matching pages are handled from the highest position down, so each deletePage shifts
        // only pages already handled, and the positions read for the remaining rows stay correct.
        return getHandler().post(() -> {
            final Cursor cursor = appContext.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI, null,
                    // SELECTION
                    "big_widget_1 = ? OR " +
                            "big_widget_2 = ? OR " +
                            "small_widget_1 = ? OR " +
                            "small_widget_2 = ? OR " +
                            "small_widget_3 = ? OR " +
                            "small_widget_4 = ? OR " +
                            "small_widget_5 = ? OR " +
                            "small_widget_6 = ? OR " +
                            "small_widget_7 = ? OR " +
                            "small_widget_8 = ?",
                    new String[]{packageName, packageName, packageName, packageName, packageName, packageName, packageName, packageName, packageName, packageName},
                    "position DESC");

            // Remove it from all home pages
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final UserWidgetPageEntry entry = new UserWidgetPageEntry(cursor);
                    // The widget is removed from whichever slots hold it, then the page is deleted
                    // if that leaves it empty or updated otherwise. Failures are not reported back
                    // to the caller.
                    entry.removeWidget(packageName);

                    if (entry.isEmpty()) {
                        deletePage(appContext, entry);
                    } else {
                        updatePage(appContext, entry);
                    }
                } while (cursor.moveToNext());
            }

            CursorUtils.closeCursor(cursor);
        });
    }

    /**
     * Returns 0 when neither deletePage nor updatePage has ever succeeded.
     */
    public static long getLastUpdate() {
        return StorageUtils.getLong(SP_LAST_UPDATE, 0L);
    }
}
