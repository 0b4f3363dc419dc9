/*
 * start must run before any app request so that the proxy properties are in place. waitFor is the
 * one wait loop that every test and Calls use: it alternates looper idling with short sleeps until
 * the condition holds or 10 s pass.
 */
package com.velrorix.testsupport;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the backend stand-in (stubs/backend) on a local port and points the JVM's proxy settings
 * (http and https) at it, so the app's own URLs reach it; waitFor lets background HTTP
 * threads finish while the main looper runs what they post.
 */
public final class LocalBackend {

    /**
     * Starts the server once (its key store goes to the build dir; it makes this JVM trust its certificate) and
     * sets the proxy; returns the port.
     */
    public static int start() throws Exception {
        // Backend.class sits in package backend, so two levels up from it is the classes root; the
        // backend directory passed to start is beside that root.
        File classes = new File(Backend.class.getResource("Backend.class").toURI()).getParentFile().getParentFile();
        int port = Backend.start(new File(classes.getParentFile(), "backend"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        return port;
    }

    /** Idles the main looper until condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that HTTP threads posted to the main looper, which
            // are often what sets the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // The short sleep gives the background threads time to finish before the next check.
            Thread.sleep(10);
        }
    }

    private LocalBackend() {
    }
}
