package cz.quatano.android.oneapp.addonlib.screen;

/**
 * Auto host for {@link AutoAddonScreen}.
 */
public interface AutoAddonScreenHost {

    /**
     * Is current screen available or not.
     *
     * @return If is available or not
     */
    boolean isEditAvailable();
}
