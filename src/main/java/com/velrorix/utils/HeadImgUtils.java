package com.velrorix.utils;

import android.net.Uri;

/**
 * Avatar urls carry their decoration in the query, "?issigned=TCCCC": T is the badge type (1 and 3
 * a signed writer) and each C names the icon of one corner (top left, top right, bottom right,
 * bottom left; '0' for none).
 */
public class HeadImgUtils {

    /**
     * The issigned value of the url, or "" when it has none.
     */
    public static String checkIconDecor(String url) {
        // A url without '?' cannot carry the parameter, so parsing is skipped.
        if (url == null || !url.contains("?")) {
            return "";
        }
        String value = Uri.parse(url).getQueryParameter("issigned");
        return value == null ? "" : value;
    }

    /**
     * The url without its decoration query, ready to load.
     */
    public static String getSolvedHeadUrl(String url) {
        if (url == null) {
            return "";
        }
        // Only a query that starts with issigned is cut off. Index 0 means the url is nothing but
        // that query, and it is kept whole.
        int index = url.indexOf("?issigned");
        return index > 0 ? url.substring(0, index) : url;
    }
}
