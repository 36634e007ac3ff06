/*
 * A launcher page used in the favorite chooser, where tapping a card overwrites one stored
 * favorite with that card's screen instead of opening it. The favorite id is stored in the
 * arguments next to the inherited class-name array. The database update runs on a background
 * thread, while the screen is closed at once.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.data.car.FavoriteLaunchersUtils;
import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;

import timber.log.Timber;

/**
 * This fragment represents a page in Launcher when choosing favorite to be replaced.
 */
public class ChooseFavoritePageFragment extends ApplicationsPageFragment {
    private static final String ARG_FAVORITE_ID = "favoriteId";

    public static ChooseFavoritePageFragment newInstance(final @Nullable String[] intents,
                                                         final long favoriteId) {
        ChooseFavoritePageFragment fragment = new ChooseFavoritePageFragment();
        fragment.getArguments().putLong(ARG_FAVORITE_ID, favoriteId);
        setupInstance(fragment, intents);
        return fragment;
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        // Uses the same page layout as the plain launcher page.
        return super.getLayoutId();
    }

    @Override
    protected void onLauncherClick(final CarScreenComponent component) {

        if (getCarActivity() == null) {
            return;
        }

        Context context = getCarActivity();
        // -1 marks a missing id; the update is skipped then, but the screen still closes.
        final long favoriteId = getArguments().getLong(ARG_FAVORITE_ID, -1);
        if (context != null && favoriteId >= 0) {
            // The read and write run off the main thread, and the back press below does not wait
            // for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = FavoriteLaunchersUtils.getFavoriteById(context, favoriteId);
                    if (cursor != null && cursor.moveToFirst()) {

                        FavoriteLauncherEntry entry = new FavoriteLauncherEntry(cursor);
                        // The favorite now points at the chosen screen by class name, and its
                        // addon name is cleared.
                        entry.setAction(component.getScreenClass().getName());
                        entry.setAddonName("");

                        FavoriteLaunchersUtils.updateFavorite(context, entry);

                    } else {
                        Timber.e("Could not find favorite for id %d", favoriteId);
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }).start();
        }

        getCarActivity().onBackPressed();
    }
}
