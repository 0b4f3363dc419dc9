/*
 * Two separate static helpers. One builds a photo path in a folder on shared external storage and
 * creates the folder when needed. The other tests a URL's extension.
 */
package com.velrorix.utils;

import android.os.Environment;

import java.io.File;

public class CommonUtil {

    /**
     * Path for a new photo named fileName in the app's folder on external storage, or null when
     * that storage is not mounted.
     */
    public static String getImageSavePath(String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "yuxi_temp");
        // An existing folder, or a successful mkdirs, lets the path through. A failed mkdirs
        // returns null, just like unmounted storage.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Whether the url names a GIF (its path ends with ".gif", before any query).
     */
    public static boolean gifCheck(String url) {
        if (url == null) {
            return false;
        }
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        // Lower-casing makes "a.GIF?x=1" match: the query is cut off to leave "a.GIF", which then
        // ends with ".gif".
        return path.toLowerCase().endsWith(".gif");
    }
}
