package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.tools;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Window flags for the car-mode screens.
 */
public class WindowHelper {

    private WindowHelper() {
    }

    /**
     * Hides the status and navigation bars, immersive, so the screen keeps the whole display.
     */
    public static void fullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Keeps the display on while the window is shown.
     */
    public static void keepAlive(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
