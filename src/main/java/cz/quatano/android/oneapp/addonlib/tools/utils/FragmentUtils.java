package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Util class that provide easy access to defined methods for support library
 * {@link Fragment} handling.
 */
public final class FragmentUtils {

    private FragmentUtils() {
        // prevent instantiation
    }

    /**
     * Replaces multiple fragments in one time.
     *
     * @param manager          handler of fragment changes.
     * @param ids              view ids of places where to place fragments.
     * @param fragments        fragments that are place there.
     * @param tags             multiple tags to be used for fragments.
     * @param isAddToBackstack true if fragments are added to back state.
     * @param name             state name, can be null.
     */
    @MainThread
    public static void replaceFragments(@NonNull FragmentManager manager,
            @IdRes @NonNull int[] ids, @NonNull Fragment[] fragments,
            @Nullable String[] tags, boolean isAddToBackstack,
            @Nullable String name) {

        FragmentTransaction transaction = manager.beginTransaction();

        for (int i = 0; i < fragments.length; i++) {
            // ids must be at least as long as fragments. If tags are missing or too short, the
            // remaining fragments get a null tag.
            transaction.replace(ids[i], fragments[i], tags != null && tags.length > i ? tags[i] : null);
        }

        // All replacements are in one transaction, so a single back press undoes all of them.
        if (isAddToBackstack) {
            transaction.addToBackStack(name);
        }

        // set no animation for correct show
        transaction.setCustomAnimations(0, 0, 0, 0);
        // commit() is asynchronous. It throws IllegalStateException if called after the manager's
        // state was saved.
        transaction.commit();
    }

    /**
     * Fragments of each group are replaced in layout in one transaction that is
     * added to back stack and executed immediately.
     *
     * @param manager     handler of fragment changes.
     * @param containers  ids of containers where to place fragments, matching
     *                    {@code fragments} by index.
     * @param fragments   fragments to be placed in layout in one time.
     * @param tags        tags that fragments will receive on adding.
     * @param stackStates tags that is saved with fragment transaction. It can be used
     *                    with popping fragment stack.
     */
    @MainThread
    public static void fillFragmentBackStack(@NonNull FragmentManager manager,
            @IdRes @NonNull int[][] containers,
            @NonNull Fragment[][] fragments,
            @Nullable String[][] tags,
            @Nullable String[] stackStates) {

        // Each group becomes its own back stack entry, so a back press pops one group at a time.
        for (int i = 0; i < fragments.length; i++) {
            // add to stack
            FragmentTransaction t = manager.beginTransaction();

            // replace fragments in container
            for (int j = 0; j < fragments[i].length; j++) {
                int container = containers[i][j];
                Fragment fragment = fragments[i][j];
                // Missing rows or short rows in tags fall back to a null tag rather than throwing.
                String tag = tags != null && tags.length > i && tags[i] != null &&
                        tags[i].length > j ? tags[i][j] : null;
                t.replace(container, fragment, tag);
            }

            t.setCustomAnimations(0, 0);
            // A missing state name adds an unnamed entry. Such an entry cannot be targeted by name
            // when popping.
            String name = stackStates != null && stackStates.length > i ?
                    stackStates[i] : null;
            t.addToBackStack(name);
            t.commit();
            // Running each commit before the next group starts means every group replaces the
            // fragments that the previous group left in place.
            manager.executePendingTransactions();
        }
    }
}
