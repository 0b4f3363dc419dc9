/*
 * Creates users on the backend and makes HTTP calls through the app's own clients, blocking until
 * each reply arrives. login gives LoginManager, OkHttpClientManager's uid header and
 * ClientManager's token the same user, so later calls go out as that user. get, put and post pass
 * a callback that stores either the reply or an exception in an AtomicReference. result then polls
 * that reference through LocalBackend.waitFor, which keeps the main looper running so callbacks
 * posted there can fire. Every Backend access here locks on Backend.class.
 */
package com.velrorix.testsupport;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/**
 * Test support: a user of the backend stand-in logged in on the app's HTTP clients, and calls made through them
 * (ClientManager's GET and JSON PUT, OkHttpClientManager's form POST) whose replies the test waits for.
 */
public final class Calls {

    /** A new user named nick, logged in as the app does after login; returns the user's id. */
    public static String login(String nick) {
        String id;
        // Creating the user and reading its id happen under the same lock that every Backend
        // access in these tests takes.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            id = (String) u.get("id");
        }
        return login(id, nick);
    }

    /** Logs the user id (named nick) in again; returns the id. */
    public static String login(String id, String nick) {
        String token;
        synchronized (Backend.class) {
            token = Backend.newToken(id);
        }
        // All three registrations are needed: LoginManager holds the session, the uid header goes
        // on OkHttpClientManager requests, and the token goes on ClientManager requests. Skipping
        // one leaves that client sending the previous user's values.
        LoginManager.getInstance().setData(RuntimeEnvironment.getApplication(), id, nick, "", "", token);
        OkHttpClientManager.getInstance().addHeaderUid(id);
        ClientManager.getInstance().setCurrentToken(token);
        return id;
    }

    /** The logged-in user me asks friend to be friends and friend agrees; me is logged in again after. */
    public static void befriend(String me, String meNick, String friend, String friendNick) throws Exception {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("uid", friend);
        // This request is sent as me, the user logged in at this point, so it lands in friend's
        // notifications.
        put("http://api.app.example/api/v3/user/friend/add", params, String.class);
        login(friend, friendNick);
        // Takes the id of the first notification as the request to accept, so this relies on the
        // request being the first entry in friend's list.
        String request = new org.json.JSONArray(get("http://star.app.example/api/v3/notify/list", String.class))
                .getJSONObject(0).getString("id");
        get("http://api.example/api/v3/user/friend/review?operate=4&id=" + request, String.class);
        // Restores me as the current user for the caller's following calls.
        login(me, meNick);
    }

    /** ClientManager.get, its reply parsed as type (String: as sent). */
    public static <T> T get(String url, Class<T> type) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        ClientManager.getInstance().get(url, response(type, reply));
        return result(reply, type);
    }

    /** ClientManager.put (a JSON PUT of body: a HashMap of strings, or any object), its reply parsed as type. */
    @SuppressWarnings("unchecked")
    public static <T> T put(String url, Object body, Class<T> type) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        // A HashMap goes to the string-map overload of put and anything else to the object
        // overload; the cast assumes string keys and values.
        if (body instanceof java.util.HashMap) {
            ClientManager.getInstance().put(url, (java.util.HashMap<String, String>) body, response(type, reply));
        } else {
            ClientManager.getInstance().put(url, body, response(type, reply));
        }
        return result(reply, type);
    }

    /** OkHttpClientManager.postAsy of the form key1, value1, ...; the reply as sent. */
    public static String post(String url, String... kv) throws Exception {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // Reads pairs two at a time, so a trailing key with no value is dropped: {"a","1","b"}
        // sends only a=1.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.addParams(kv[i], kv[i + 1]);
        }
        final AtomicReference<Object> reply = new AtomicReference<>();
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                reply.set(e);
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        });
        return result(reply, String.class);
    }

    private static ClientManager.ClientResponse<Object> response(final Type type, final AtomicReference<Object> reply) {
        return new ClientManager.ClientResponse<Object>() {
            @Override
            public void onSucess(Object data) {
                reply.set(data);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                reply.set(e);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Errors reported by code become an IOException, so result rethrows them like
                // transport failures; code 403 with message denied gives "403 denied".
                reply.set(new IOException(errorCode + " " + msg));
            }

            @Override
            public Type getType() {
                return type;
            }
        };
    }

    private static <T> T result(final AtomicReference<Object> reply, Class<T> type) throws Exception {
        // Waits for any non-null reply, so a callback that stores null never ends the wait, and it
        // fails with waitFor's AssertionError after 10 s.
        LocalBackend.waitFor(() -> reply.get() != null);
        if (reply.get() instanceof Exception) {
            throw (Exception) reply.get();
        }
        // A reply of another class than the one asked for throws ClassCastException here.
        return type.cast(reply.get());
    }

    private Calls() {
    }
}
