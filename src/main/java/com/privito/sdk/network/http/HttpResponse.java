package com.privito.sdk.network.http;

import android.support.annotation.Nullable;

/**
 * Status code and the body as the ResponseHandler parsed it (null when the answer had none).
 */
public class HttpResponse<T> {

    private final int statusCode;
    @Nullable
    private final T body;

    HttpResponse(int statusCode, @Nullable T body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public T getBody() {
        return body;
    }
}
