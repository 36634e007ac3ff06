/*
 * Stand-in for com.google.android.apps.auto.sdk.notification.CarNotificationExtender of the Android
 * Auto SDK, which no registry serves. Only what this project calls: it adds the car's view of a
 * notification (title, subtitle, thumbnail, action icon and intent, heads-up) to the notification's
 * extras, where the Android Auto host, which is not rebuilt, would read it.
 */
package com.google.android.apps.auto.sdk.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class CarNotificationExtender implements NotificationCompat.Extender {

    /** Key of the car bundle in the notification's extras. */
    static final String EXTRA_CAR_EXTENDER = "android.car.EXTENSIONS";

    private final Bundle mCarExtras;

    private CarNotificationExtender(Bundle carExtras) {
        mCarExtras = carExtras;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        builder.getExtras().putBundle(EXTRA_CAR_EXTENDER, new Bundle(mCarExtras));
        return builder;
    }

    /** Builder of a {@link CarNotificationExtender}. */
    public static class Builder {

        private final Bundle mCarExtras = new Bundle();

        public Builder() {
        }

        public Builder setTitle(CharSequence title) {
            mCarExtras.putCharSequence("title", title);
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            mCarExtras.putCharSequence("subtitle", subtitle);
            return this;
        }

        public Builder setThumbnail(Bitmap thumbnail) {
            mCarExtras.putParcelable("thumbnail", thumbnail);
            return this;
        }

        public Builder setActionIconResId(int actionIconResId) {
            mCarExtras.putInt("action_icon", actionIconResId);
            return this;
        }

        public Builder setActionIntent(Intent actionIntent) {
            mCarExtras.putParcelable("action_intent", actionIntent);
            return this;
        }

        public Builder setShouldShowAsHeadsUp(boolean showAsHeadsUp) {
            mCarExtras.putBoolean("heads_up", showAsHeadsUp);
            return this;
        }

        public CarNotificationExtender build() {
            return new CarNotificationExtender(new Bundle(mCarExtras));
        }
    }
}
