// Stand-in for the modified Volley's com.android.volley.RetryPolicy. It holds no per-request state,
// so one policy can be shared by many requests (NetworkManager shares one).
package com.android.volley;

public interface RetryPolicy {

    /** Timeout in ms of the attempt made after the given number of retries. */
    int getTimeoutMs(int retryCount);

    /** Whether another attempt may follow the given number of retries. */
    boolean canRetry(int retryCount);
}
