/*
 * Subclasses parse a non-null body stream; handle, called by HttpClient, skips parsing when the
 * stream is null and then returns a response whose body is null.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an answer's body stream into the value HttpClient returns.
 */
public abstract class ResponseHandler<T> {

    @NonNull
    protected abstract T parseBody(int statusCode, @NonNull InputStream body) throws IOException;

    @NonNull
    HttpResponse<T> handle(int statusCode, @Nullable InputStream body) throws IOException {
        return new HttpResponse<>(statusCode, body == null ? null : parseBody(statusCode, body));
    }
}
