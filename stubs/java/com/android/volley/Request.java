// Stand-in for the modified Volley's com.android.volley.Request: one HTTP request with its
// identifier, ref, tag, cache flag, retry policy and body, parsed and delivered by its subclass.
package com.android.volley;

import com.android.volley.error.VolleyError;

public abstract class Request<T> implements Comparable<Request<T>> {

    /**
     * Only GET and POST are defined here, while Volley's Request.Method also has PUT, DELETE,
     * HEAD, OPTIONS, TRACE and PATCH.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Volley's Priority also has HIGH and IMMEDIATE; here only LOW and NORMAL exist.
     */
    public enum Priority {
        LOW,
        NORMAL
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private final Priority mPriority;
    private RetryPolicy mRetryPolicy;
    private int mIdentifier;
    private Object mRef;
    private Object mTag;
    private boolean mShouldCache = true;
    private volatile boolean mCanceled;
    private int mSequence;
    private RequestQueue mRequestQueue;

    public Request(int method, String url, Response.ErrorListener listener) {
        this(method, url, Priority.NORMAL, listener, new DefaultRetryPolicy());
    }

    public Request(int method, String url, Priority priority, Response.ErrorListener listener, RetryPolicy retryPolicy) {
        mMethod = method;
        mUrl = url;
        mPriority = priority;
        mErrorListener = listener;
        mRetryPolicy = retryPolicy;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** GET answers are cached under the url, others under method and url. */
    public String getCacheKey() {
        return mMethod == Method.GET ? mUrl : mMethod + "-" + mUrl;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setRef(Object ref) {
        mRef = ref;
    }

    public Object getRef() {
        return mRef;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** The body sent with a POST; null sends none. */
    public byte[] getBody() {
        // Volley builds the body from getParams() when it returns parameters, but this stub always
        // returns null unless a subclass overrides getBody.
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    void setRequestQueue(RequestQueue requestQueue, int sequence) {
        mRequestQueue = requestQueue;
        mSequence = sequence;
    }

    void finish() {
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
    }

    /** Runs on a network thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Runs on the main thread. */
    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    /** Higher priority first, then first come first served. */
    @Override
    public int compareTo(Request<T> other) {
        return mPriority == other.mPriority ? mSequence - other.mSequence
                : other.mPriority.ordinal() - mPriority.ordinal();
    }
}
