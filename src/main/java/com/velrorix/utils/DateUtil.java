/*
 * Static helpers that format times with a new SimpleDateFormat per call in the default locale,
 * plus a click throttle. Methods taking int or long seconds multiply by 1000L before formatting;
 * those taking millis or a Date format directly. The only shared state is lastClickTime, which
 * clickable reads and writes for every caller in the process.
 */
package com.velrorix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for lists and chats. Times named "seconds" are Unix seconds; all are shown in the
 * device's time zone.
 */
public class DateUtil {
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime = 0;

    private static String format(String pattern, long millis) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "MM-dd HH:mm".
     */
    public static String getDateWithOutYear(int seconds) {
        // Multiplying by 1000L widens to long first. With an int 1000, any value above 2,147,483
        // seconds would pass Integer.MAX_VALUE and wrap.
        return format("MM-dd HH:mm", seconds * 1000L);
    }

    public static String returnDateWithOutYear(int seconds) {
        return getDateWithOutYear(seconds);
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public static String returnDateWithDayAndTime(long seconds) {
        return getDateTime(seconds * 1000L);
    }

    public static String getDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd", before that "yyyy-MM-dd".
     */
    public static String getSessionTime(int seconds) {
        long millis = seconds * 1000L;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so yesterday's YEAR and DAY_OF_YEAR are
        // right even on the first day of a year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The checks run in order, so today and yesterday take precedence over the same-year case.
        if (sameDay(then, today)) {
            return format("HH:mm", millis);
        } else if (sameDay(then, yesterday)) {
            return "昨天 " + format("HH:mm", millis);
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format("MM-dd", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /**
     * Compares calendar days in the device's time zone, not a 24-hour gap, so 23:50 and 00:10 the
     * next morning count as different days.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * How long ago: "刚刚" under a minute, then minutes, hours and days (under 30), else the date.
     */
    public static String getTimeDiffDesc(Date date) {
        // Integer division truncates: 150 minutes gives "2小时前" and 2,879 minutes gives "1天前". A
        // date in the future makes diff negative and shows "刚刚".
        long diff = System.currentTimeMillis() - date.getTime();
        long minutes = diff / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return format("yyyy-MM-dd", date.getTime());
    }

    /**
     * Today as "yyyy-MM-dd", the form isDateAfter takes apart.
     */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /**
     * Whether today is a later day than year-month-day (month 1 to 12).
     */
    public static boolean isDateAfter(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Packing as year*10000 + month*100 + day keeps calendar order as numeric order, because
        // month and day each fit in two digits: month 3, day 7 adds 307. MONTH is zero-based,
        // hence the +1.
        int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
                + today.get(Calendar.DAY_OF_MONTH);
        // Strictly greater, so the same day returns false.
        return now > year * 10000 + month * 100 + day;
    }

    public static long getTimes() {
        return System.currentTimeMillis();
    }

    /**
     * False for a click within a second of the last one let through, so a double tap acts once.
     */
    public static synchronized boolean clickable() {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClickTime. Taps every 400 ms therefore pass at 0,
        // 1200 and 2400 ms, and the very first call always passes.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
