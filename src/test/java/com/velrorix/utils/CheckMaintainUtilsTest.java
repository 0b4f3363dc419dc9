package com.velrorix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.ServerRemainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The start-up maintenance check against a local server whose reply each test sets, reached
 * through the proxy settings as the app reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckMaintainUtilsTest {
    private HttpServer server;
    private volatile int code;
    private volatile String body;
    private volatile String path;
    private String outcome;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path = exchange.getRequestURI().getPath();
                byte[] data = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(code, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private String check(CheckMaintainUtils checker, int code, String body) throws Exception {
        this.code = code;
        this.body = body;
        outcome = null;
        checker.checkServerStatus(RuntimeEnvironment.getApplication(), new CheckMaintainUtils.CheckCallBack() {
            @Override
            public void serverAvailable() {
                outcome = "available";
            }

            @Override
            public void serverUnavailable() {
                outcome = "unavailable";
            }

            @Override
            public void serverError() {
                outcome = "error";
            }
        });
        LocalBackend.waitFor(() -> outcome != null);
        return outcome;
    }

    @Test
    public void availableServerLetsTheAppGoOn() throws Exception {
        assertEquals("available", check(new CheckMaintainUtils(), 200, "{\"result\":\"200\",\"status\":\"available\"}"));
        assertEquals("/api/v3/server/status", path);
    }

    @Test
    public void maintenanceOpensTheNoticeWithItsEndTime() throws Exception {
        CheckMaintainUtils checker = new CheckMaintainUtils();
        assertEquals("unavailable", check(checker, 200,
                "{\"result\":\"200\",\"status\":\"maintain\",\"time\":\"今晚22:00\"}"));
        Application app = RuntimeEnvironment.getApplication();
        checker.solveServerUnavailable(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ServerRemainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("今晚22:00", started.getStringExtra("TIME"));
    }

    @Test
    public void failingServerIsAnError() throws Exception {
        assertEquals("error", check(new CheckMaintainUtils(), 500, "{}"));
    }
}
