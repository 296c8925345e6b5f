/*
 * Stream helper with one method that copies a whole stream into a byte array.
 */
package com.privito.sdk.utils;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    @NonNull
    public static byte[] readFully(@NonNull InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads up to 4096 bytes per call until read returns -1; the finally block closes the
            // stream even when a read throws.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
