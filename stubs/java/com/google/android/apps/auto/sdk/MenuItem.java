/*
 * Stand-in for com.google.android.apps.auto.sdk.MenuItem of the Android Auto SDK, which no registry
 * serves. Only what this project calls: an immutable menu entry made with its Builder. Type 0 is a
 * plain item, type 2 opens a submenu.
 */
package com.google.android.apps.auto.sdk;

import android.os.Bundle;

public class MenuItem {

    /** Type of an item whose click opens the adapter's submenu. */
    static final int TYPE_SUBMENU = 2;

    private final CharSequence mTitle;
    private final int mType;
    private final int mIconResId;
    private final Bundle mExtras;

    private MenuItem(Builder builder) {
        mTitle = builder.mTitle;
        mType = builder.mType;
        mIconResId = builder.mIconResId;
        mExtras = builder.mExtras;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /** Never null: an item built without extras has an empty bundle. */
    public Bundle getExtras() {
        return mExtras;
    }

    /** Builder of a {@link MenuItem}. */
    public static class Builder {

        private CharSequence mTitle;
        private int mType;
        private int mIconResId;
        private Bundle mExtras = new Bundle();

        public Builder() {
        }

        /** Starts from a copy of the given item. */
        public Builder(MenuItem item) {
            mTitle = item.mTitle;
            mType = item.mType;
            mIconResId = item.mIconResId;
            mExtras = new Bundle(item.mExtras);
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            mIconResId = iconResId;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras != null ? extras : new Bundle();
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
