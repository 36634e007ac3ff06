/*
 * Pages a remote leaderboard into a RecyclerView and keeps the current user's own entry apart for
 * a pinned header. loadPage fetches PAGE_SIZE rows from GameClientImpl off the main thread, gives
 * tied scores a shared display position and appends the rows; binding a row near the end requests
 * the next page. loadUserItem shows the cached user entry at once, then a fresh one, and removes
 * it from the page rows. The constructor registers the adapter as a game listener, every game
 * change reloads the user entry, and destroy must be called to unregister it.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.game.GameChangeListener;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.StaticViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter implements GameChangeListener {

    /**
     * Rows requested per page; a reply with fewer rows than this marks the end of the leaderboard.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Binding any position within this many rows of the loaded end requests the next page, e.g.
     * with 100 rows loaded, binding position 81 or later calls loadPage.
     */
    private static final int PAGE_LOAD_THRESHOLD = 20;

    /**
     * View types: loaded rows, then one trailing row that shows either a spinner or an error.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_ITEM = TYPE_LOADING + 1;
    private static final int TYPE_ITEM_ERROR = TYPE_ITEM + 1;

    /**
     * Page rows in server order, minus the user's own entry once it is known; mEnd, mOffset and
     * mError change only in onPostExecute on the main thread.
     */
    private final ArrayList<LeaderboardPageItem> mItems = new ArrayList<>();
    private boolean mEnd = false;
    private boolean mLoading = false;
    private int mOffset = 0;
    private GameResponse.Error mError = null;

    /**
     * Points and position of the last run of equal scores seen; they persist across pages, so a
     * tie spanning a page boundary keeps one position.
     */
    private Integer mPoints = null;
    private int mPosition = 0;

    /**
     * The user's own entry, shown as a header instead of a list row.
     */
    private LeaderboardPageItem mUserItem;

    /**
     * Non-null while a user entry load is pending, which stops loadUserItem from starting a second
     * one.
     */
    private AsyncTask mUserItemTask;

    public LeaderboardAdapter() {
        loadUserItem();
        GameClientImpl.getInstance().registerGameListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LOADING:
                return new StaticViewHolder(parent, R.layout.game_loading_item);
            case TYPE_ITEM:
                return new LeaderboardViewHolder(parent);
            default:
                return new LeaderboardErrorViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeaderboardViewHolder) {
            LeaderboardPageItem item = getItem(position);
            if (item != null) {
                LeaderboardViewHolder castHolder = (LeaderboardViewHolder) holder;
                castHolder.bind(item);
            }
        } else if (holder instanceof LeaderboardErrorViewHolder) {
            // A missing error code shows the unknown-error text; only NETWORK has its own message,
            // and the second line is left empty.
            GameResponse.Error error = mError != null ? mError : GameResponse.Error.UNKNOWN;
            int errorTitle;
            switch (error) {
                case NETWORK:
                    errorTitle = R.string.game_error_network;
                    break;
                default:
                    errorTitle = R.string.game_error_unknown;
            }
            LeaderboardErrorViewHolder castHolder = (LeaderboardErrorViewHolder) holder;
            castHolder.bind(holder.itemView.getContext().getString(errorTitle), null);
        }

        // This also runs for the trailing row: with an empty list, position 0 exceeds -20, so the
        // first bind starts the first page; loadPage ignores calls while a request is pending.
        if (!mEnd && position > mItems.size() - PAGE_LOAD_THRESHOLD) {
            loadPage();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the loaded rows are the single trailing row: a spinner while no error is
        // recorded, the error row otherwise.
        return position < mItems.size() ? TYPE_ITEM : mError == null ? TYPE_LOADING : TYPE_ITEM_ERROR;
    }

    @Override
    public int getItemCount() {
        // One extra row unless paging ended without error, e.g. 100 rows with more to come gives
        // 101; after an error the error row stays.
        return mItems.size() + ((mEnd && mError == null) ? 0 : 1);
    }

    protected LeaderboardPageItem getItem(int position) {
        return position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * Only one page request runs at a time. Its offset is the number of rows received so far.
     */
    protected synchronized void loadPage() {
        // Load list
        if (!mLoading) {
            mLoading = true;
            new AsyncTask<Void, Void, GameResponse<List<LeaderboardPageItem>>>() {
                @Override
                protected GameResponse<List<LeaderboardPageItem>> doInBackground(Void... voids) {
                    // Get response
                    GameResponse<List<LeaderboardPageItem>> response = GameClientImpl.getInstance().getLeaderBoardPage(mOffset, PAGE_SIZE);

                    // Prepare data array
                    List<LeaderboardPageItem> responseData = response != null ? response.mData : null;

                    // If data were received
                    if (responseData != null) {
                        // Adjust user position
                        for (LeaderboardPageItem item : responseData) {
                            // A new score starts a new rank taken from that row's server position,
                            // and equal scores reuse it. E.g. points 50, 50, 40 at positions 0, 1,
                            // 2 get corrected positions 0, 0, 2.
                            if (mPoints == null || mPoints != item.mPoints) {
                                mPoints = item.mPoints;
                                mPosition = item.mPosition;
                            }
                            item.mCorrectedPosition = mPosition;
                        }

                        // Return response with corrected data
                        return new GameResponse<>(responseData);
                    }

                    // Return original response
                    return response;
                }

                @Override
                protected void onPostExecute(GameResponse<List<LeaderboardPageItem>> response) {
                    // If data were received
                    if (response != null) {
                        // If items exists
                        if (response.mData != null) {
                            // If this page is not full (has less than PAGE_SIZE items)
                            mEnd = response.mData.size() < PAGE_SIZE;
                            // The offset grows by the full count received, taken before the user
                            // entry is removed, so the next request starts right after this page
                            // on the server.
                            mItems.addAll(response.mData);
                            mOffset += response.mData.size();

                            // Filter user item from list
                            if (mUserItem != null) {
                                // Removes a row equal to the user entry so the user is not listed
                                // twice alongside the header.
                                mItems.remove(mUserItem);
                            }
                        } else {
                            // Error or no data
                            mEnd = true;
                            // A response without data ends paging and keeps its error for the
                            // trailing row; a null response only clears mLoading, so a later bind
                            // can retry.
                            mError = response.mError;
                        }
                    }

                    // Clearing the flag here lets the next bind near the end start another page.
                    mLoading = false;
                    notifyDataSetChanged();
                }
            }.execute();
        }
    }

    protected void loadUserItem() {
        // Load if not loading
        if (mUserItemTask == null) {
            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, LeaderboardPageItem> asyncTask = new AsyncTask<Void, Void, LeaderboardPageItem>() {
                @Override
                protected void onPreExecute() {
                    // Load from cache first
                    LeaderboardPageItem cachedItem = GameClientImpl.getInstance().getCacheUserLeaderboardItem();
                    // Delivers the cached entry synchronously before the network call so the
                    // header appears at once; this also runs the list filtering in onPostExecute.
                    if (cachedItem != null) {
                        onPostExecute(cachedItem);
                    }
                }

                @Override
                protected LeaderboardPageItem doInBackground(Void... voids) {
                    // Get response from net
                    GameResponse<LeaderboardPageItem> response = GameClientImpl.getInstance().getUserLeaderboardItem();
                    // A failed or empty reply yields null, which leaves the current user entry in
                    // place.
                    return response != null ? response.mData : null;
                }

                @Override
                protected void onPostExecute(LeaderboardPageItem item) {
                    if (item != null) {
                        mUserItem = item;

                        // Filter user item from list
                        if (mItems != null) {
                            mItems.remove(mUserItem);
                        }
                    }
                    notifyDataSetChanged();
                    // Clearing the task lets the next game change reload; for the cached delivery
                    // this is overwritten right after execute returns.
                    mUserItemTask = null;
                }
            };
            asyncTask.execute();
            // Assigned after execute, so it survives the reset done by the cached delivery in
            // onPreExecute and blocks reloads until the network result arrives.
            mUserItemTask = asyncTask;
        }
    }

    public int getHeaderPosition() {
        // The header uses the user's raw server position, or NO_HEADER_ID from
        // MyPositionDecoration while the entry is not loaded.
        return mUserItem != null ? mUserItem.mPosition : MyPositionDecoration.NO_HEADER_ID;
    }

    /**
     * Header rows reuse the ordinary leaderboard row layout.
     */
    public LeaderboardViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new LeaderboardViewHolder(parent);
    }

    public void onBindHeaderViewHolder(LeaderboardViewHolder holder) {
        // Binding is skipped until the user entry is known.
        if (mUserItem != null) {
            holder.bind(mUserItem);
        }
    }

    public void destroy() {
        // Balances the registration in the constructor; without it the game client keeps a
        // reference to this adapter.
        GameClientImpl.getInstance().unregisterGameListener(this);
    }

    /**
     * Enable state changes need no reload.
     */
    @Override
    public void onEnableStateChanged(boolean enabled) {

    }

    @Override
    public void onUserAvatarChanged(@Nullable String avatar) {
        // Avatar, name, points and achievement changes each reload the user entry, since any of
        // them can alter the header.
        loadUserItem();
    }

    @Override
    public void onUserNameChanged(@Nullable String username) {
        loadUserItem();
    }

    @Override
    public void onPointsChanged(int points) {
        loadUserItem();
    }

    @Override
    public void onAchievementsChanged(@Nullable HashMap<String, Long> achievementTimes) {
        loadUserItem();
    }
}
