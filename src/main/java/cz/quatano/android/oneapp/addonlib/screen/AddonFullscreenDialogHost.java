package cz.quatano.android.oneapp.addonlib.screen;

/**
 * Communication with class holding fullscreen screen in it's children
 */
public interface AddonFullscreenDialogHost extends AddonScreenHost {

}
