/*
 * Immutable description of one HTTP call, made through Builder. Its fields are package-private so
 * HttpClient reads them directly; a body is only sent when the method is POST.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HttpRequest {

    @NonNull
    final HttpMethod method;
    @NonNull
    final String url;
    @Nullable
    final RequestBody body;

    private HttpRequest(@NonNull HttpMethod method, @NonNull String url, @Nullable RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public static class Builder {
        /**
         * A builder that never has method() called produces a GET.
         */
        @NonNull
        private HttpMethod method = HttpMethod.GET;
        @Nullable
        private String url;
        @Nullable
        private RequestBody body;

        @NonNull
        public Builder method(@NonNull HttpMethod method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder url(@NonNull String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder body(@Nullable RequestBody body) {
            this.body = body;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            // The URL is the only required part: build throws until url() has been called, while
            // the body may stay null.
            if (url == null) {
                throw new IllegalStateException("url is null");
            }
            return new HttpRequest(method, url, body);
        }
    }
}
