/*
 * Maps each key to a file named after it in an ACache folder under the app cache directory. A
 * static map holds one shared instance per folder path. Callers obtain that instance through get.
 * put writes the whole value as UTF-8 text and getAsString reads it back. Both are synchronized on
 * the shared instance, so within this class a read does not overlap a write to the same folder.
 */
package com.velrorix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Text kept in files under the app's cache directory, one file per key, so it outlives the
 * process (offline copies of server replies).
 */
public class ACache {
    /**
     * Keyed by absolute path so repeated get calls share one instance and therefore one lock.
     */
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // If the folder cannot be made, later writes fail and put deletes the target file instead.
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * Replaces what was kept under key.
     */
    public synchronized void put(String key, String value) {
        // The key is used directly as the file name, so it must be usable as one.
        File file = new File(dir, key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write removes the file so a partly written value is not left to be read
            // back.
            file.delete();
        } finally {
            close(out);
        }
    }

    /**
     * The text kept under key, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop below fills it until it is full
            // or the stream ends, and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            // Any read failure is reported the same way as a missing key.
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Swallows close errors so they cannot replace the result of put or getAsString.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
