// Stand-in for the modified Volley's com.android.volley.DefaultRetryPolicy: an initial timeout,
// a number of retries, and a multiplier applied to the timeout at each retry (1.0 keeps it).
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {
    private final int mInitialTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeoutMs(int retryCount) {
        return (int) (mInitialTimeoutMs * Math.pow(mBackoffMultiplier, retryCount));
    }

    @Override
    public boolean canRetry(int retryCount) {
        return retryCount < mMaxNumRetries;
    }
}
