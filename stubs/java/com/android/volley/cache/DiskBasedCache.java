// Stand-in for the modified Volley's com.android.volley.cache.DiskBasedCache: one file per entry in
// the given folder, oldest files dropped once the folder passes its size limit.
package com.android.volley.cache;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class DiskBasedCache implements Cache {
    private static final int DEFAULT_MAX_BYTES = 5 * 1024 * 1024;
    private static final int MAGIC = 0x20150306;
    private final File mRootDirectory;

    public DiskBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    @Override
    public synchronized Entry get(String key) {
        // Volley's DiskBasedCache keeps each entry's header in memory after initialize and opens a
        // file only for a key it knows; this stub reads the file on every get and holds no index.
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The key is stored too, so two keys with the same file name never mix.
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            entry.ttl = in.readLong();
            int headerCount = in.readInt();
            entry.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < headerCount; i++) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            VolleyLog.e(e, "Dropping unreadable cache file %s", file.getName());
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!mRootDirectory.exists() && !mRootDirectory.mkdirs()) {
            VolleyLog.wtf("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            return;
        }
        File file = fileFor(key);
        File temp = new File(mRootDirectory, file.getName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeLong(entry.ttl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue());
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            VolleyLog.e(e, "Could not write cache file %s", file.getName());
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
        prune();
    }

    /** Entries are written at put, so there is nothing held back to write. */
    @Override
    public void flush() {
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(String key) {
        int half = key.length() / 2;
        String name = Integer.toHexString(key.substring(0, half).hashCode())
                + Integer.toHexString(key.substring(half).hashCode());
        return new File(mRootDirectory, name);
    }

    private void prune() {
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= DEFAULT_MAX_BYTES) {
            return;
        }
        // Oldest first, down to 90% of the limit.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= DEFAULT_MAX_BYTES * 0.9) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
