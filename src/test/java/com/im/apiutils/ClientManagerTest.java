/*
 * One end-to-end account test against LocalBackend: an SMS code is requested, the phone number
 * registers with it, then logs in with the right password and with a wrong one. The call helper
 * turns ClientManager's callback interface into a blocking call that returns the parsed result or
 * throws. params builds the same form for registering and for logging in; only register, code and
 * password change.
 */
package com.im.apiutils;

import com.im.Security;
import com.im.entity.EnResultRegister;
import com.squareup.okhttp.Request;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {

    @Test
    public void registersThenLogsInOverHttpsAndRefusesAWrongPassword() throws Exception {
        LocalBackend.start();
        ClientManager client = ClientManager.getInstance();
        OkHttpClientManager.RequestParams sms = new OkHttpClientManager.RequestParams();
        sms.addParams("uid", "0");
        sms.addParams("mobileno", "13800000001");
        // Holds either the response body or the error text; waitFor below polls until one of them
        // arrives.
        final AtomicReference<String> sent = new AtomicReference<>();
        OkHttpClientManager.postAsy("http://star.app.example/api/v2/message", sms.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        sent.set(e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        sent.set(response);
                    }
                });
        LocalBackend.waitFor(() -> sent.get() != null);
        // An error text is not JSON, so a failed request also fails the test here.
        assertEquals("1", new JSONObject(sent.get()).getString("result"));

        // register "1", with the code LocalBackend issued for this number, creates the account;
        // this call goes over plain HTTP, the logins below over HTTPS to another host.
        EnResultRegister reg = call(client, "http://star.app.example/api/v3/user/register",
                params("1", AccountApi.code("13800000001"), "secret"), EnResultRegister.class);
        assertTrue(reg.getErrMsg(), reg.isResultOk());
        assertTrue(reg.isNew());
        // Throws NumberFormatException unless the new user's id is numeric.
        Integer.valueOf(reg.user.id);
        assertNotNull(reg.token);
        assertNotNull(reg.imtoken);

        // register "0" with no code logs in to the account just created.
        EnResultRegister login = call(client, "https://api.example/api/v3/user/register",
                params("0", "", "secret"), EnResultRegister.class);
        assertTrue(login.getErrMsg(), login.isResultOk());
        assertEquals(reg.user.id, login.user.id);
        assertFalse(login.isNew());

        // This password differs from the registered one only in the case of one letter.
        EnResultRegister wrong = call(client, "https://api.example/api/v3/user/register",
                params("0", "", "Secret"), EnResultRegister.class);
        // A refused login still arrives through onSucess, since onError or onFailed would have
        // made call throw.
        assertFalse(wrong.isResultOk());
        assertEquals("手机号或密码错误", wrong.getErrMsg());
    }

    private static HashMap<String, String> params(String register, String code, String pwd) {
        HashMap<String, String> p = new HashMap<>();
        p.put("rid", "mb:13800000001");
        p.put("nick", "");
        p.put("gender", "0");
        p.put("portrait", "");
        p.put("register", register);
        p.put("code", code);
        // Sent as Security's hash, the same conversion SecurityTest checks.
        p.put("password", new String(Security.getInstance().EncryptPass(pwd)));
        return p;
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(ClientManager client, String url, HashMap<String, String> params,
                              final Class<T> type) throws Exception {
        // Whichever callback runs first stores its value; failures are stored as Throwables so
        // that the caller can tell them apart from a result.
        final AtomicReference<Object> got = new AtomicReference<>();
        ClientManager.ClientResponse<T> cb = new ClientManager.ClientResponse<T>() {
            @Override
            public void onSucess(T date) {
                got.set(date);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                got.set(e);
            }

            @Override
            public void onError(int errorCode, String msg) {
                got.set(new AssertionError(errorCode + " " + msg));
            }

            @Override
            public Type getType() {
                // Tells ClientManager which class to parse the response into.
                return type;
            }
        };
        client.put(url, params, cb);
        LocalBackend.waitFor(() -> got.get() != null);
        if (got.get() instanceof Throwable) {
            // Failure callbacks come back as an AssertionError that names the URL.
            throw new AssertionError(url, (Throwable) got.get());
        }
        return (T) got.get();
    }
}
