package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

/**
 * A request's content and its Content-Type; sent as UTF-8.
 */
public class RequestBody {

    @NonNull
    final String content;
    @NonNull
    final String contentType;

    public RequestBody(@NonNull String content, @NonNull String contentType) {
        this.content = content;
        this.contentType = contentType;
    }
}
