package cz.quatano.android.oneapp.mycar.adapter;

import android.support.v4.app.FragmentManager;

/**
 * Tab pager adapter of the my car pager screen: the same adapter as the drive main screen's.
 */
public class TabAdapter extends cz.quatano.android.oneapp.addon.drive.adapter.TabAdapter {

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }
}
