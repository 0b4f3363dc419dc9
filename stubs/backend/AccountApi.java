/*
 * Backend stand-in, account area: SMS codes (the stand-in SMS gateway prints each code to the server log),
 * registration and login (/api/v3/user/register), phone binding and its check, password change, and the legacy
 * RPC code verbs. Passwords are kept and compared exactly as the app sends them (com.im.Security's encoding).
 * Each login or registration issues an API token and an IM token; the IM token goes to the IM stand-in.
 */
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.IMStore;

public final class AccountApi {
    /** mobile number -> the last code sent to it */
    private static final Map<String, String> codes = new HashMap<>();
    /** mobile numbers whose code was checked by /VCodeCheck (the legacy flow then sets the password) */
    private static final Set<String> checked = new HashSet<>();

    static void register() {
        Backend.on("/api/v2/message", AccountApi::sendCode);
        Backend.on("/VCodeRequest", AccountApi::sendCode);
        Backend.on("/VCodeCheck", c -> {
            boolean ok = codeOk(c.p("mobileno"), c.p("vcode"));
            if (ok) {
                checked.add(c.p("mobileno"));
            }
            return Backend.rpc(ok, ok ? "验证成功" : "验证码错误");
        });
        Backend.on("/api/v3/user/register", c -> c.p("register").equals("1") ? signUp(c) : login(c));
        Backend.on("/api/v3/user/changePassword", AccountApi::changePassword);
        Backend.on("/api/v3/user/phone/bind", AccountApi::bind);
        Backend.on("/api/v3/user/phone/info", c -> {
            Map<String, Object> me = c.me();
            return Backend.ok("", "isOK", me != null && me.get("phone") != null ? 1 : 0);
        });
    }

    /** The code last sent to a mobile number (the stand-in SMS inbox), or null. */
    public static String code(String mobile) {
        synchronized (Backend.class) {
            return codes.get(mobile);
        }
    }

    /**
     * A new code per request. Four digits: the app's SMS readers pick a code of exactly four digits out of
     * the message text.
     */
    private static Object sendCode(Backend.Call c) {
        String mobile = c.p("mobileno");
        if (mobile.isEmpty()) {
            return Backend.rpc(false, "手机号不能为空");
        }
        String code = Backend.digits(4);
        codes.put(mobile, code);
        checked.remove(mobile);
        Backend.log("SMS to " + mobile + ": 验证码 " + code);
        return Backend.rpc(true, "发送验证码成功");
    }

    private static boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private static String mobile(String rid) {
        return rid.startsWith("mb:") ? rid.substring(3) : rid;
    }

    private static Object signUp(Backend.Call c) {
        String rid = c.p("rid");
        String mobile = mobile(rid);
        if (rid.isEmpty() || c.p("password").isEmpty()) {
            return Backend.fail("400", "手机号或密码不能为空");
        }
        if (!codeOk(mobile, c.p("code"))) {
            return Backend.fail("400", "验证码错误");
        }
        if (Backend.userBy("rid", rid) != null) {
            return Backend.fail("400", "该手机号已注册");
        }
        codes.remove(mobile);
        Map<String, Object> u = Backend.newUser();
        u.put("rid", rid);
        u.put("password", c.p("password"));
        u.put("nick", c.p("nick").isEmpty() ? mobile : c.p("nick"));
        u.put("avatar", c.p("portrait"));
        u.put("sex", c.p("gender"));
        u.put("intro", "");
        if (rid.startsWith("mb:")) {
            u.put("phone", mobile);
        }
        return session(u, "1");
    }

    private static Object login(Backend.Call c) {
        Map<String, Object> u = Backend.userBy("rid", c.p("rid"));
        if (u == null || !c.p("password").equals(u.get("password"))) {
            return Backend.fail("401", "手机号或密码错误");
        }
        return session(u, "0");
    }

    /** EnResultRegister: token, imtoken and the user. */
    private static Object session(Map<String, Object> u, String isNew) {
        String id = (String) u.get("id");
        String imtoken = Backend.randomId();
        IMStore.register(imtoken, id);
        return Backend.ok("", "token", Backend.newToken(id), "imtoken", imtoken,
                "user", Backend.map("id", id, "nick", u.get("nick"), "avatar", u.get("avatar"), "sex", u.get("sex"),
                        "intro", u.get("intro"), "issigned", "0", "isNew", isNew));
    }

    private static Object changePassword(Backend.Call c) {
        Map<String, Object> u = Backend.userBy("rid", c.p("rid"));
        String mobile = mobile(c.p("rid"));
        if (u == null) {
            return Backend.fail("404", "该手机号未注册");
        }
        if (!(c.p("code").isEmpty() ? checked.contains(mobile) : codeOk(mobile, c.p("code")))) {
            return Backend.fail("400", "验证码错误");
        }
        if (c.p("password").isEmpty()) {
            return Backend.fail("400", "密码不能为空");
        }
        codes.remove(mobile);
        checked.remove(mobile);
        u.put("password", c.p("password"));
        return Backend.ok("修改密码成功");
    }

    private static Object bind(Backend.Call c) {
        Map<String, Object> me = c.me();
        String phone = c.p("phone");
        if (me == null) {
            return Backend.fail("401", "登录状态异常");
        }
        if (!codeOk(phone, c.p("code"))) {
            return Backend.fail("400", "验证码错误");
        }
        Map<String, Object> other = Backend.userBy("phone", phone);
        if (other != null && other != me) {
            return Backend.fail("400", "该手机号已绑定其他账号");
        }
        codes.remove(phone);
        me.put("phone", phone);
        return Backend.ok("绑定成功");
    }

    private AccountApi() {
    }
}
