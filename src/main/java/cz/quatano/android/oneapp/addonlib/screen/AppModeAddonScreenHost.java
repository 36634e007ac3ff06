package cz.quatano.android.oneapp.addonlib.screen;

import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * Communication with class holding {@link AppModeAddonScreen} in its children
 */
public interface AppModeAddonScreenHost extends AddonScreenHost {

    /**
     * Show/hide placeholder for toolbar to let fullscreen content show below toolbar.
     */
    void showContentBelowStatusBar(boolean showContentBelowStatusBar);

    /**
     * Set if navigation drawer should be enabled for current screen or not.
     *
     * @param isEnabled If drawer should be enabled
     * @param source    Source class which requests this change
     */
    void setNavigationDrawerEnabled(boolean isEnabled, Class<? extends AppModeAddonScreen> source);

    /**
     * @see ActionBar#show()
     * @see ActionBar#hide()
     * @see ActionBar#isShowing()
     * @see AppCompatActivity#getSupportActionBar()
     */
    @Nullable
    ActionBar getSupportActionBar();

    /**
     * Set toolbar to be used instead internal component
     *
     * @param toolbar
     * @see AppCompatActivity#setSupportActionBar(Toolbar)
     */
    void setSupportActionBar(@Nullable Toolbar toolbar);
}
