/*
 * Stand-in for com.firebase.jobdispatcher.Job of Firebase JobDispatcher, which no registry serves.
 * Only what this project calls: a job description made with FirebaseJobDispatcher.newJobBuilder().
 */
package com.firebase.jobdispatcher;

/**
 * A job description from its Builder, whose build requires a service class and a tag.
 */
public final class Job implements JobParameters {

    private final String mService;
    private final String mTag;
    private final boolean mRecurring;
    private final Trigger.ExecutionWindow mTrigger;
    private final boolean mReplaceCurrent;
    private final RetryStrategy mRetryStrategy;
    private final int mConstraints;

    private Job(Builder builder) {
        mService = builder.mService.getName();
        mTag = builder.mTag;
        mRecurring = builder.mRecurring;
        mTrigger = builder.mTrigger;
        mReplaceCurrent = builder.mReplaceCurrent;
        mRetryStrategy = builder.mRetryStrategy;
        mConstraints = builder.mConstraints;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public String getService() {
        return mService;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public Trigger.ExecutionWindow getTrigger() {
        return mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    /**
     * This stub gives the constraints as one bitmask ORed together in setConstraints, unlike
     * JobDispatcher, whose getConstraints returns an int array.
     */
    public int getConstraints() {
        return mConstraints;
    }

    /** Builder of a {@link Job}. */
    public static final class Builder {

        private Class<? extends JobService> mService;
        private String mTag;
        private boolean mRecurring;
        private Trigger.ExecutionWindow mTrigger = Trigger.executionWindow(0, 0);
        private boolean mReplaceCurrent;
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int mConstraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) {
            mTrigger = trigger;
            return this;
        }

        /**
         * This stub drops the lifetime, unlike JobDispatcher, whose Job keeps it for getLifetime.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mConstraints = 0;
            for (int constraint : constraints) {
                mConstraints |= constraint;
            }
            return this;
        }

        /**
         * @throws IllegalArgumentException when the service or the tag is missing
         */
        public Job build() {
            if (mService == null || mTag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
