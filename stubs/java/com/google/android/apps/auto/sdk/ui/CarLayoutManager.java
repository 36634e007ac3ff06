/*
 * Stand-in for com.google.android.apps.auto.sdk.ui.CarLayoutManager of the Android Auto SDK, which
 * no registry serves. Only what this project calls: the layout manager of a PagedListView's list,
 * here a vertical linear one. Offset rows, the SDK's staggered look of the rows, is not drawn: the
 * rows stay in a plain column.
 */
package com.google.android.apps.auto.sdk.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CarLayoutManager extends LinearLayoutManager {

    public CarLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOffsetRows(boolean offsetRows) {
    }
}
