// Stand-in for the modified Volley's com.android.volley.Cache: answers kept by cache key.
package com.android.volley;

import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    /** Writes out anything held back. */
    void flush();

    /** Removes every entry. */
    void clear();

    class Entry {
        public byte[] data;
        /** Time (ms since epoch) until which the entry may be used without asking the server. */
        public long ttl;
        public Map<String, String> responseHeaders;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
