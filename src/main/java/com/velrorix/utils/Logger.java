/*
 * Builds tagged log lines for one class. e and error also go through writeFile, which appends a
 * time-stamped line to the current day's file so errors can be read later from storage.
 */
package com.velrorix.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log for one class, tagged with its simple name. Messages are String.format patterns when args
 * are given. Errors (e, error) are also appended to a dated file in logDir(), which UpLogUtil
 * uploads.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String format, Object... args) {
        Log.d(tag, text(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(tag, text(format, args));
    }

    public void e(String format, Object... args) {
        String msg = text(format, args);
        Log.e(tag, msg);
        writeFile(tag, msg);
    }

    public void error(Throwable t) {
        Log.e(tag, "", t);
        writeFile(tag, Log.getStackTraceString(t));
    }

    /**
     * Without args the message is taken as it is, so a '%' in it is not read as a format; a null
     * message becomes "null".
     */
    private static String text(String format, Object... args) {
        return (args == null || args.length == 0) ? String.valueOf(format) : String.format(format, args);
    }

    static File logDir() {
        return new File(Environment.getExternalStorageDirectory(), "yuxi_temp/log");
    }

    /**
     * Synchronized so lines from several threads are appended one at a time. The file is named by
     * the day as yyyyMMdd.log, and each line starts with HH:mm:ss and the tag.
     */
    private static synchronized void writeFile(String tag, String msg) {
        Date now = new Date();
        File file = new File(logDir(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        // Creates the log folder on first use. An IOException while writing is only logged as a
        // warning, so a failed write never reaches the caller.
        file.getParentFile().mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(tag, "log file not written", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
