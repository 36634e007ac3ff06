/*
 * Stand-in for com.google.android.apps.auto.sdk.ui.CarRecyclerView of the Android Auto SDK, which no
 * registry serves. Only what this project calls: the RecyclerView inside a PagedListView.
 */
package com.google.android.apps.auto.sdk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CarRecyclerView extends RecyclerView {

    public CarRecyclerView(Context context) {
        super(context);
    }

    public CarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
