/*
 * Performs one blocking HTTP exchange per execute call: it opens a connection with fixed timeouts
 * and no caching, writes a UTF-8 body for POST requests only, picks the response or error stream
 * by status and lets the ResponseHandler turn it into an HttpResponse. The connection is
 * disconnected on every path, after the handler has returned.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Blocking HTTP over HttpURLConnection. An error status is not an exception: its body (the error
 * stream) goes to the handler like any other.
 */
public class HttpClient {

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 15000;

    @WorkerThread
    @NonNull
    public <T> HttpResponse<T> execute(@NonNull HttpRequest request,
                                       @NonNull ResponseHandler<T> handler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method.name());
            connection.setUseCaches(false);
            if (request.body != null && request.method == HttpMethod.POST) {
                byte[] data = request.body.content.getBytes(Charset.forName("UTF-8"));
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.body.contentType + "; charset=utf-8");
                // The fixed length is the UTF-8 byte count, not the character count; "é" is one
                // char but two bytes.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or more reads the error stream, which can be null; the handler then
            // gets no body and the response body stays null.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return handler.handle(status, body);
        } finally {
            connection.disconnect();
        }
    }
}
