/*
 * Exercises the manager's asynchronous form POST, PUT and GET calls against a JDK HttpServer on a
 * free loopback port. The server's handler writes the method, path, Content-Type, uid and
 * Device-Id headers and the body of the latest request into the shared `seen` map, and answers
 * with a fixed JSON body. The `Result` callback records the body or the error and whether it ran
 * on the main looper. `await` polls until the callback has fired, and only then does a test read
 * `seen`. Each request overwrites the map's keys, so the asserts always describe the most recent
 * call.
 */
package com.velrorix.imservice.manager.http;

import android.os.Looper;

import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrorix.testsupport.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    private HttpServer server;
    /**
     * A concurrent map because the handler writes it on the server's thread while the test thread
     * reads it.
     */
    private final ConcurrentHashMap<String, String> seen = new ConcurrentHashMap<>();
    private String base;

    @Before
    public void startServer() throws Exception {
        // sets the trust store before OkHttp's first call fixes its default TLS factory; 127.0.0.1 is
        // not proxied
        LocalBackend.start();
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length at
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                seen.put("method", ex.getRequestMethod());
                seen.put("path", ex.getRequestURI().getPath());
                // String.valueOf turns a missing header into the text "null", because a
                // ConcurrentHashMap rejects null values.
                seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
                seen.put("uid", String.valueOf(ex.getRequestHeaders().getFirst("uid")));
                seen.put("device", String.valueOf(ex.getRequestHeaders().getFirst("Device-Id")));
                seen.put("body", read(ex.getRequestBody()));
                byte[] reply = "{\"result\":\"1\"}".getBytes(StandardCharsets.UTF_8);
                // Paths under /missing get 404 with the same body as a 200, so the error test
                // shows that the status alone sends the answer to onError.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        // Built after start from the port actually bound, which is why it cannot be a constant.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostCarriesParamsAndHeadersAndAnswersOnTheMainThread() throws Exception {
        OkHttpClientManager manager = OkHttpClientManager.getInstance();
        // The common headers are built first, and addHeaderUid then sets uid 42 among them; the
        // later PUT relies on that value.
        manager.buildAllHttpHeaders(RuntimeEnvironment.getApplication());
        manager.addHeaderUid("42");
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", "42");
        // Holds non-ASCII text, a space and an ampersand to check the encoding: UTF-8 percent
        // escapes, a space as %20 rather than +, and & as %26 so it does not split the field.
        params.addParams("content", "你好 & bye");
        HashMap<String, String> headers = new HashMap<>();
        headers.put(OkHttpClientManager.HEADER_UID, "7");
        Result r = new Result();
        // The per-request map carries uid 7, which should override the common uid 42 on this call
        // only.
        OkHttpClientManager.postAsy(base + "/RecommendStory", params.getParams(), r, headers);
        r.await();

        assertEquals("{\"result\":\"1\"}", r.response.get());
        assertTrue(r.onMain);
        assertEquals("POST", seen.get("method"));
        assertTrue(seen.get("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("uid=42&content=%E4%BD%A0%E5%A5%BD%20%26%20bye", seen.get("body"));
        // the request's own header replaces the common one of the same name
        assertEquals("7", seen.get("uid"));
        assertEquals(manager.getHeader_device(), seen.get("device"));

        // a PUT without parameters still sends an (empty) form, with the uid set at login
        Result put = new Result();
        // Both the parameters and the extra headers are null, so only the common headers, set
        // above, reach the server.
        OkHttpClientManager.putAsy(base + "/api/v2/user/42/state", null, put, null);
        put.await();
        assertEquals("PUT", seen.get("method"));
        assertEquals("", seen.get("body"));
        assertEquals("42", seen.get("uid"));
    }

    @Test
    public void nonSuccessStatusAndNoServerGoToOnErrorOnTheMainThread() throws Exception {
        Result r = new Result();
        // A 404 must reach onError with the status in the message, leave the response unset, and
        // still be delivered on the main looper.
        OkHttpClientManager.getAsyn(base + "/missing", r);
        r.await();
        assertNull(r.response.get());
        assertTrue(r.error.get().getMessage().contains("404"));
        assertTrue(r.onMain);
        assertEquals("GET", seen.get("method"));

        // With the server stopped the connection itself fails; only the missing response and
        // main-thread delivery are checked, not the error text.
        server.stop(0);
        Result down = new Result();
        OkHttpClientManager.getAsyn(base + "/api/v2/home/banner", down);
        down.await();
        assertNull(down.response.get());
        assertTrue(down.onMain);
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1 and decodes the bytes as UTF-8; an
     * empty body yields "".
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Atomic and volatile fields let the polling test thread see values written by whichever
     * thread runs the callback.
     */
    private static class Result extends OkHttpClientManager.ResultCallback<String> {
        final AtomicReference<String> response = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        volatile boolean done;
        volatile boolean onMain;

        @Override
        public void onError(Request request, Exception e) {
            error.set(e);
            // onMain is written before done, so once the volatile done is seen true, onMain
            // already holds the value for that call.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onResponse(String body) {
            response.set(body);
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Delegates the polling to LocalBackend.waitFor with a condition that turns true once
         * either callback has run.
         */
        void await() throws Exception {
            LocalBackend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
        }
    }
}
