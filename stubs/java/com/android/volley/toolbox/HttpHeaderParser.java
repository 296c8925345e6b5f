// Stand-in for the modified Volley's com.android.volley.toolbox.HttpHeaderParser: charset and cache
// lifetime from response headers.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {

    /** The charset named in Content-Type, or the given default. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }

    /**
     * The cache entry for a response, or null when Cache-Control forbids storing it. Without
     * max-age or Expires the entry is stored already expired (always asked again).
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        long ttl = 0;
        boolean hasMaxAge = false;
        String cacheControl = header(response.headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim().toLowerCase(Locale.US);
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                }
                if (token.startsWith("max-age=")) {
                    try {
                        ttl = now + Long.parseLong(token.substring(8)) * 1000;
                        hasMaxAge = true;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        if (!hasMaxAge) {
            long serverDate = parseDate(header(response.headers, "Date"));
            long expires = parseDate(header(response.headers, "Expires"));
            if (serverDate > 0 && expires >= serverDate) {
                ttl = now + (expires - serverDate);
            }
        }
        // Volley also fills etag, serverDate, lastModified and softTtl, and it honours
        // stale-while-revalidate and must-revalidate; this stub sets only data, ttl and headers.
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.ttl = ttl;
        entry.responseHeaders = response.headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    private static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
