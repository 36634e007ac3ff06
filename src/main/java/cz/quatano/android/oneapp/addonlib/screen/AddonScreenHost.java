package cz.quatano.android.oneapp.addonlib.screen;

/**
 * Abstraction for classes allowing comunication with supported {@link AddonScreen}
 */
public interface AddonScreenHost {

    /**
     * Release current state and dismiss screen.
     *
     * @param screen Screen which try to dismiss itself
     */
    void releaseScreen(AddonScreen screen);
}
