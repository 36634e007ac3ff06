/*
 * Flattens GraphData months into one RecyclerView list, with each day row followed by its ride
 * rows and a trailing spacer row, and supplies sticky month headers keyed by month index. setData
 * builds the item list together with parallel index lists that map each position to its month, its
 * day, its owning day row and its day order. Most other methods read those lists, so setData must
 * run first and the lists must stay in step. A fractional scroll value (day order plus the
 * fraction scrolled) is converted to and from a list position and pixel offset, with the month
 * header height treated as covering the top of the list. computeSpaceHeight sizes the spacer, and
 * setActive highlights the rows of one day.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.holder.graph.DayViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.graph.GraphListViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.graph.ListSpaceViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.graph.MonthViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.graph.RideViewHolder;
import cz.quatano.android.oneapp.addon.drive.model.graph.Day;
import cz.quatano.android.oneapp.addon.drive.model.graph.GraphData;
import cz.quatano.android.oneapp.addon.drive.model.graph.Month;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class ListGraphAdapter
        extends RecyclerView.Adapter
        implements StickyHeaderAdapter {

    /**
     * View types returned by getItemViewType; END_SPACE is also used for the trailing null item
     * and for any unrecognised object.
     */
    public static final int DAY_TYPE = 0;
    public static final int RIDE_TYPE = 1;
    public static final int END_SPACE = 2;

    /**
     * Main-thread handler that setActive uses to post its data-change notification.
     */
    private final Handler mHandler;
    /**
     * Flat list of Day and RideEntry objects in display order, ending with a null that represents
     * the spacer row.
     */
    @NonNull
    private final ArrayList<Object> mItems;
    /**
     * Month index for each position, including -1 for the trailing spacer, so it has one more
     * entry than the day lists below; it doubles as the sticky header id.
     */
    @NonNull
    private final ArrayList<Integer> mMonthIndices;
    /**
     * Index of the day within its month, for each day or ride position; the spacer has no entry.
     */
    @NonNull
    private final ArrayList<Integer> mDayIndices;
    /**
     * Position of the owning day row for each day or ride position, so position minus this value
     * is 0 for a day and k for its k-th ride.
     */
    @NonNull
    private final ArrayList<Integer> mDayPositions;
    /**
     * Position of each day row, indexed by day order (0 for the first day across all months).
     */
    @NonNull
    private final ArrayList<Integer> mDayPositionByOrder;
    /**
     * Day order of the owning day, for each day or ride position.
     */
    @NonNull
    private final ArrayList<Integer> mDayOrderByPosition;

    private final int mMonthItemSize;
    private final int mDayItemSize;
    private final int mRideItemSize;
    private final GraphListViewHolder.DataFormatter mDataFormatter;
    /**
     * Height given to the spacer row; stays -1 until computeSpaceHeight sees data and a positive
     * height.
     */
    private int mSpaceHeight = -1;
    @Nullable
    private GraphData mData;
    /**
     * The active range is [mActiveFromPosition, mActiveToPosition); the initial -1 and 0 leave no
     * real position active.
     */
    private int mActiveFromPosition = -1;
    private int mActiveToPosition;

    public ListGraphAdapter(@NonNull Context context, @NonNull GraphListViewHolder.DataFormatter dataFormatter) {
        mDataFormatter = dataFormatter;
        mHandler = ThreadUtils.getMainThreadHandler();
        mMonthItemSize = MonthViewHolder.getItemHeight(context);
        mDayItemSize = DayViewHolder.getItemHeight(context);
        mRideItemSize = RideViewHolder.getItemHeight(context);
        mItems = new ArrayList<>();
        // Until setData runs, the list holds only a spacer row, and its header id of -1 makes
        // onBindHeaderViewHolder skip binding.
        mItems.add(null);
        mMonthIndices = new ArrayList<>();
        mMonthIndices.add(-1);
        mDayIndices = new ArrayList<>();
        mDayPositions = new ArrayList<>();
        mDayPositionByOrder = new ArrayList<>();
        mDayOrderByPosition = new ArrayList<>();
    }

    /**
     * Rebuilds every index list from scratch; with null data only the spacer row remains. Example:
     * one month with days of 2 and 0 rides gives a day at position 0, rides at 1-2, a day at 3 and
     * the spacer at 4, with mDayPositionByOrder [0, 3].
     */
    public void setData(@Nullable GraphData data) {
        mData = data;
        mItems.clear();
        mDayIndices.clear();
        mMonthIndices.clear();
        mDayPositions.clear();
        mDayOrderByPosition.clear();
        mDayPositionByOrder.clear();
        if (mData != null) {
            int dayOrder = 0;
            for (int monthIndex = 0; monthIndex < mData.mMonths.size(); ++monthIndex) {
                Month month = mData.mMonths.get(monthIndex);
                for (int dayIndex = 0; dayIndex < month.mDays.size(); ++dayIndex) {
                    Day day = month.mDays.get(dayIndex);
                    int position = mItems.size();
                    mItems.add(day);
                    mDayIndices.add(dayIndex);
                    mMonthIndices.add(monthIndex);
                    mDayPositions.add(position);
                    mDayPositionByOrder.add(position);
                    mDayOrderByPosition.add(dayOrder);
                    // Rides get no mDayPositionByOrder entry, which keeps that list at exactly one
                    // entry per day.
                    mItems.addAll(day.mRides);
                    for (int rideIndex = 0; rideIndex < day.mRides.size(); ++rideIndex) {
                        mDayIndices.add(dayIndex);
                        mMonthIndices.add(monthIndex);
                        mDayPositions.add(position);
                        mDayOrderByPosition.add(dayOrder);
                    }
                    ++dayOrder;
                }
            }
        }
        // The spacer gets a month index but no day entries, so day lookups must stay below
        // mDayIndices.size().
        mItems.add(null);
        mMonthIndices.add(-1);
        notifyDataSetChanged();
    }

    /**
     * Makes the spacer tall enough that the last day, under its month header, can be scrolled to
     * the top of a list of the given height; returns true and refreshes only when the value
     * changes. Example: height 1000, header 48, day 100 and three rides of 80 give size 388 and a
     * spacer of 612.
     */
    public boolean computeSpaceHeight(int height) {
        int spaceHeight = -1;
        if (mData != null && height > 0) {
            // The month header height is counted even when the last day is not the first day of
            // its month.
            double size = mMonthItemSize + ((double) mDayItemSize);
            @Nullable
            Month lastMonth = mData.mMonths.isEmpty() ? null : mData.mMonths.get(mData.mMonths.size() - 1);
            @Nullable
            Day lastDay = (lastMonth == null || lastMonth.mDays.isEmpty()) ? null : lastMonth.mDays.get(lastMonth.mDays.size() - 1);
            size += (lastDay == null) ? 0 : lastDay.mRides.size() * mRideItemSize;
            if (size < height) {
                spaceHeight = (int) Math.ceil(height - size);
            } else {
                spaceHeight = 0;
            }
        }
        if (spaceHeight != mSpaceHeight) {
            mSpaceHeight = spaceHeight;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than END_SPACE and RIDE_TYPE yields a day row.
        switch (viewType) {
            case END_SPACE:
                return new ListSpaceViewHolder(parent);
            case RIDE_TYPE:
                return new RideViewHolder(parent, mDataFormatter);
        }
        return new DayViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isActive = position >= mActiveFromPosition && position < mActiveToPosition;
        if (holder instanceof DayViewHolder) {
            ((DayViewHolder) holder).bind(getDay(position), isActive);
        } else if (holder instanceof RideViewHolder) {
            ((RideViewHolder) holder).bind(getRide(position), mData.mTelemetry, mData.mHelper, isActive);
        } else if (holder instanceof ListSpaceViewHolder) {
            ((ListSpaceViewHolder) holder).bind(mSpaceHeight);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = mItems.get(position);
        if (obj == null) {
            return END_SPACE;
        } else if (obj instanceof RideEntry) {
            return RIDE_TYPE;
        } else if (obj instanceof Day) {
            return DAY_TYPE;
        }
        return END_SPACE;
    }

    /**
     * Falls back, with an error log, to the first day of the first month when the position does
     * not hold a Day; that fallback requires data with at least one day.
     */
    @NonNull
    private Day getDay(int position) {
        Object obj = mItems.get(position);
        if (obj == null || !(obj instanceof Day)) {
            Timber.e("Could not resolve day");
            return mData.mMonths.get(0).mDays.get(0);
        }
        return (Day) obj;
    }

    /**
     * Falls back, with an error log, to the first ride of the first day when the position does not
     * hold a RideEntry; that fallback requires such a ride to exist.
     */
    @NonNull
    private RideEntry getRide(int position) {
        Object obj = mItems.get(position);
        if (obj == null || !(obj instanceof RideEntry)) {
            Timber.e("Could not resolve ride");
            return mData.mMonths.get(0).mDays.get(0).mRides.get(0);
        }
        return (RideEntry) obj;
    }

    /**
     * The header id is the month index, so the rows of one month share a sticky header and the
     * spacer's -1 stands apart.
     */
    @Override
    public long getHeaderId(int position) {
        return mMonthIndices.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new MonthViewHolder(parent, mDataFormatter);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        if (viewholder instanceof MonthViewHolder) {
            int monthIndex = (int) getHeaderId(position);
            // Skips the spacer's -1 and any index outside the current months.
            if (mData != null && monthIndex >= 0 && monthIndex < mData.mMonths.size()) {
                ((MonthViewHolder) viewholder).bind(mData.mMonths.get(monthIndex));
            }
        }
    }

    /**
     * Resolves which day sits at the top for the given scroll position and offset, then marks that
     * day row and its rides active. The notification is posted to the main thread on every call,
     * even when the range is unchanged; with no data nothing happens.
     */
    public void setActive(int position, int offset) {
        makeDayComputation(position, offset, null, (monthIndex, dayIndex, dayOrder, daySize, dayOffset) -> {
            // Finds the day row's position by counting one row per day plus its rides over all
            // earlier days, which gives the same value as mDayPositionByOrder for that day.
            int fromPosition = 0;
            for (int index = 0; index < monthIndex; ++index) {
                for (Day day : mData.mMonths.get(index).mDays) {
                    fromPosition += day.mRides.size() + 1;
                }
            }
            Month month = mData.mMonths.get(monthIndex);
            for (int index = 0; index < dayIndex; ++index) {
                fromPosition += month.mDays.get(index).mRides.size() + 1;
            }
            if (mActiveFromPosition != fromPosition) {
                mActiveFromPosition = fromPosition;
                // The range ends just past the day's last ride.
                mActiveToPosition = fromPosition + mData.mMonths.get(monthIndex).mDays.get(dayIndex).mRides.size() + 1;
            }
            mHandler.post(() -> notifyDataSetChanged());
            return null;
        });
    }

    /**
     * Picks the row to snap to from the top row and its offset. A day row that is not first in its
     * month snaps one row back. A ride followed by a row with the same day index snaps forward
     * once at least half a ride height is scrolled (integer half, so 80 gives 40). Otherwise a
     * ride moves forward only when the next row's month index differs, which includes the spacer's
     * -1.
     */
    public int getSnapViewPosition(int scrollPosition, int offset) {
        switch (getItemViewType(scrollPosition)) {
            case DAY_TYPE:
                // Day
                if (mDayIndices.get(scrollPosition) == 0) {
                    return scrollPosition;
                }
                return scrollPosition - 1;
            case RIDE_TYPE:
                // Ride
                if (scrollPosition + 1 < mDayIndices.size()
                    && mDayIndices.get(scrollPosition).equals(mDayIndices.get(scrollPosition + 1))) {
                    if (Math.abs(offset) >= mRideItemSize / 2) {
                        return scrollPosition + 1;
                    }
                    return scrollPosition;
                } else if (scrollPosition + 1 >= mMonthIndices.size()
                           || mMonthIndices.get(scrollPosition).equals(mMonthIndices.get(scrollPosition + 1))) {
                    return scrollPosition;
                }
                return scrollPosition + 1;
            default:
                return scrollPosition;
        }
    }

    /**
     * Returns the day order plus the fraction of that day scrolled under the header. Example: day
     * order 4, day size 340 and 92 pixels still visible give 4 + 248/340, about 4.73. Returns 0
     * when there is no data.
     */
    public float getDayOffset(int scrollPosition, int offset) {
        return makeDayComputation(scrollPosition, offset, 0f, (monthIndex, dayIndex, dayOrder, daySize, dayOffset) -> dayOrder + (float) (daySize - dayOffset) / daySize);
    }

    /**
     * Inverse of getDayOffset: maps a day order and fraction to the day row's position and a pixel
     * offset into the day, less the month header height. Example: a first-of-month day of 100 with
     * two rides of 80 and a header of 48 has size 308, so fraction 0.5 gives 154 - 48 = 106.
     */
    public int[] getScrollPositionAndOffset(int dayOrder, float offset) {
        if (mData != null) {
            // Orders past the end clamp to the end of the last day; with no days the order becomes
            // -1, and the next check returns {0, 0}.
            if (dayOrder >= mDayPositionByOrder.size()) {
                dayOrder = mDayPositionByOrder.size() - 1;
                offset = 1.f;
            }
            if (dayOrder < 0) {
                return new int[] { 0, 0 };
            }
            int dayPosition = mDayPositionByOrder.get(dayOrder);
            int monthIndex = mMonthIndices.get(dayPosition);
            int dayIndex = mDayIndices.get(dayPosition);
            Day day = mData.mMonths.get(monthIndex).mDays.get(dayIndex);
            int daySize = mDayItemSize + (day.mRides.size() * mRideItemSize);
            // The header height is added for the first day of every month, the first month
            // included.
            if (dayIndex == 0) {
                daySize += mMonthItemSize;
            }
            int dayOffset = (int) ((float) daySize * offset);
            return new int[] { dayPosition, dayOffset - mMonthItemSize };
        }
        return new int[] { 0, 0 };
    }

    /**
     * Finds the day holding the ride with this id by linear search and maps it to that day's start
     * (fraction 0); returns {0, 0} when there is no data or no match.
     */
    public int[] getScrollPositionAndOffset(long rideId) {
        if (mData != null) {
            int dayOrder = 0;
            for (int monthIndex = 0; monthIndex < mData.mMonths.size(); ++monthIndex) {
                Month month = mData.mMonths.get(monthIndex);
                // dayOrder advances together with dayIndex, so it counts days across months in the
                // same order that setData uses.
                for (int dayIndex = 0; dayIndex < month.mDays.size(); ++dayIndex, ++dayOrder) {
                    Day day = month.mDays.get(dayIndex);
                    for (RideEntry ride : day.mRides) {
                        if (ride.getId() == rideId) {
                            return getScrollPositionAndOffset(dayOrder, 0f);
                        }
                    }
                }
            }
        }
        return new int[] { 0, 0 };
    }

    /**
     * Returns {day size, pixels of the day still visible below the month header}. addedRides is
     * the scroll position minus the day row position: 0 for the day row, k for its k-th ride, and
     * negative when the scroll position lies before this day. Example: day 100, three rides of 80,
     * header 48, second ride, offset -20: dayOffset -68, size 340, 340 - 68 = 272, then minus the
     * day row and one ride gives 92.
     */
    private int[] computeDaySizes(int monthIndex, int dayIndex, int addedRides, int offset) {
        Day day = mData.mMonths.get(monthIndex).mDays.get(dayIndex);
        int daySize = mDayItemSize + (day.mRides.size() * mRideItemSize);
        // For a following day, the offset is raised by any excess of ride height over header
        // height; otherwise the header height is subtracted, so the header covers the top.
        int dayOffset = (addedRides < 0)
                ? offset + (mRideItemSize > mMonthItemSize ? mRideItemSize - mMonthItemSize : 0)
                : offset - mMonthItemSize;

        // The first day of each month after the first also carries its month header height.
        if (monthIndex != 0 && dayIndex == 0) {
            daySize += mMonthItemSize;
            if (addedRides >= 0) {
                dayOffset = -mMonthItemSize + (dayOffset < 0 ? dayOffset : 0);
            }
        }
        // Only a negative offset shrinks the visible size; a zero or positive one leaves the whole
        // day visible.
        dayOffset = daySize + (dayOffset < 0 ? dayOffset : 0);
        // For a ride, the day row and the earlier rides above it are no longer counted.
        return new int[] { daySize, addedRides > 0 ? dayOffset - mDayItemSize - ((addedRides - 1) * mRideItemSize) : dayOffset };
    }

    private <R> R makeDayComputation(int scrollPosition, int offset, R todoValue, DayComputation<R> todo) {
        if (mData != null) {
            // Clamps the spacer position onto the last day or ride row, since the day lists have
            // no spacer entry.
            if (scrollPosition >= mDayIndices.size()) {
                scrollPosition = mDayIndices.size() - 1;
            }
            if (scrollPosition < 0) {
                return todoValue;
            }
            int monthIndex = mMonthIndices.get(scrollPosition);
            int dayIndex = mDayIndices.get(scrollPosition);
            int addedRides = (scrollPosition - mDayPositions.get(scrollPosition));
            int[] sizes = computeDaySizes(monthIndex, dayIndex, addedRides, offset);
            int dayOrder = mDayOrderByPosition.get(scrollPosition);

            if (sizes[1] > 0) {
                return todo.compute(monthIndex, dayIndex, dayOrder, sizes[0], sizes[1]);
            }
            if (mData.mMonths.get(monthIndex).mDays.size() > dayIndex + 1) {
                ++dayIndex;
            } else if (mData.mMonths.size() > monthIndex + 1) {
                ++monthIndex;
                dayIndex = 0;
            } else {
                return todo.compute(monthIndex, dayIndex, dayOrder, sizes[0], sizes[1]);
            }
            ++dayOrder;
            // This is negative, because the scroll position lies before the next day's row.
            addedRides = scrollPosition - mDayPositionByOrder.get(dayOrder);
            sizes = computeDaySizes(monthIndex, dayIndex, addedRides, offset);
            return todo.compute(monthIndex, dayIndex, dayOrder, sizes[0], sizes[1]);
        }

        return todoValue;
    }

    /**
     * Callback that receives the resolved day's indices, its order, its size and its visible
     * pixels from computeDaySizes.
     */
    private interface DayComputation<R> {
        R compute(int monthIndex, int dayIndex, int dayOrder, int daySize, int dayOffset);
    }
}
