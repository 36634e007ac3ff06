/*
 * Stand-in for com.google.android.gms.tagmanager.TagManager of Google Tag Manager, which no
 * registry serves. Only what this project calls: one instance holding one data layer; nothing is
 * sent anywhere. A container load never reaches the network: it answers at once with the default
 * container the app bundles, delivered on the main looper.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class TagManager {

    private static TagManager sInstance;

    private final DataLayer mDataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager();
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    public void dispatch() {
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        // nothing is logged: no container runs tags here
    }

    /**
     * No saved or network container exists here, so the result is the default container, given by
     * its raw resource id.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new ContainerResult(new DefaultContainerHolder());
    }

    /** The holder of the bundled default container. */
    private static class DefaultContainerHolder implements ContainerHolder {
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    /** A load that is already complete: callbacks get the holder on the main looper. */
    private static class ContainerResult extends PendingResult<ContainerHolder> {

        private final ContainerHolder mHolder;
        private volatile boolean mCanceled;

        ContainerResult(ContainerHolder holder) {
            mHolder = holder;
        }

        @Override
        public ContainerHolder await() {
            return mHolder;
        }

        @Override
        public ContainerHolder await(long time, TimeUnit unit) {
            return mHolder;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super ContainerHolder> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled) {
                        callback.onResult(mHolder);
                    }
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
