/*
 * Replaces fragments container by container. replaceFragments applies a whole set in one
 * transaction with an optional back-stack entry. fillFragmentBackStack builds several back-stack
 * entries in a row, with one committed and executed transaction per outer array element.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    @MainThread
    public static void replaceFragments(@NonNull FragmentManager fm,
                                        @IdRes @NonNull int[] container,
                                        @NonNull Fragment[] fragments,
                                        @Nullable String[] tags,
                                        boolean addBackStack,
                                        @Nullable String name) {
        final FragmentTransaction ft = fm.beginTransaction();
        // container ids are paired with fragments by index, so container needs at least as many
        // entries as fragments.
        for (int i = 0; i < fragments.length; i++) {
            // A null or short tags array falls back to the class name; for example, one tag for
            // two fragments gives the second fragment its class name as tag.
            final String tag = tags != null && tags.length > i ? tags[i] : fragments[i].getClass().getName();
            ft.replace(container[i], fragments[i], tag);
        }
        if (addBackStack) {
            ft.addToBackStack(name);
        }
        ft.setCustomAnimations(0, 0, 0, 0);
        // commit schedules the transaction on the main thread; it has not run when this returns.
        ft.commit();
    }

    @MainThread
    public static void fillFragmentBackStack(@NonNull FragmentManager fm,
                                             @IdRes @NonNull int[][] containerIds,
                                             @NonNull Fragment[][] fragments,
                                             @Nullable String[][] tags,
                                             @Nullable String[] names) {
        // Example: fragments {{A}, {B, C}} gives two back-stack entries, the second replacing two
        // containers at once, so popping once reverses only the second.
        for (int i = 0; i < fragments.length; i++) {
            final FragmentTransaction ft = fm.beginTransaction();
            for (int j = 0; j < fragments[i].length; j++) {
                // Unlike in replaceFragments, a missing tag stays null here rather than becoming
                // the class name.
                ft.replace(containerIds[i][j], fragments[i][j],
                        tags != null && tags.length > i && tags[i] != null && tags[i].length > j ? tags[i][j] : null);
            }
            ft.setCustomAnimations(0, 0);
            ft.addToBackStack(names != null && names.length > i ? names[i] : null);
            ft.commit();
            // Running each commit immediately means the next transaction is built on top of it, so
            // the entries stack in array order.
            fm.executePendingTransactions();
        }
    }
}
