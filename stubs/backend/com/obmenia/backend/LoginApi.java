/*
 * Part of the backend stand-in (see Backend): logging in by account or phone code, quick
 * registration, password recovery by phone code, and logging out.
 */
package com.obmenia.backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoginApi {
    private final Backend backend;
    private final Users users;
    private final Random random = new Random();
    /** session id of a code request to what the code was sent for: a phone, or account:phone */
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    /** recovery sessions whose code was checked */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** device (uuid) to the accounts that logged in on it, oldest first */
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();

    LoginApi(Backend backend) {
        this.backend = backend;
        this.users = backend.users;
    }

    void reset() {
        pending.clear();
        verified.clear();
        devices.clear();
    }

    void register() {
        backend.on("login", this::login);
        backend.on("getuuid", this::deviceAccounts);
        backend.on("get_login_phone_code", r -> sendCode(r.get("phone"), r.get("phone")));
        backend.on("check_login_phone_code", this::phoneLogin);
        backend.on("get_reg_user", this::proposeAccount);
        backend.on("reg", this::registerAccount);
        backend.on("getpwd_mobile_code", this::recoveryCode);
        backend.on("getpwd_mobile_check", this::checkRecoveryCode);
        backend.on("getpwd_mobile_setpwd", this::setPassword);
        backend.on("unlogin", r -> users.sessions.remove(nonNull(r.get("phpsessid"))) != null
                ? Backend.ok() : Backend.fail("未登录"));
    }

    /** type 1: pwd is the password; type 2: pwd is its MD5, as a remembered login keeps it. */
    private Object login(Backend.Request r) {
        Users.Account account = users.find(r.get("uname"));
        String pwd = nonNull(r.get("pwd"));
        String md5 = "2".equals(r.get("type")) ? pwd : Backend.md5(pwd);
        if (account == null || !account.pwdMd5.equals(md5)) {
            return Backend.fail("账号或密码错误");
        }
        return loggedIn(r, account);
    }

    private Object loggedIn(Backend.Request r, Users.Account account) {
        if (r.get("uuid") != null) {
            devices.computeIfAbsent(r.get("uuid"), k -> new LinkedHashSet<>()).add(account.uname);
        }
        return Backend.ok("sessionId", users.openSession(account), "info", users.info(account));
    }

    private Object deviceAccounts(Backend.Request r) {
        List<Map<String, Object>> lists = new ArrayList<>();
        for (String uname : devices.getOrDefault(nonNull(r.get("uuid")), new LinkedHashSet<>())) {
            Users.Account account = users.find(uname);
            lists.add(Backend.map("u", account.uname, "p", account.pwdMd5, "is_yyb", 0));
        }
        return Backend.ok("lists", lists);
    }

    private Object sendCode(String phone, String key) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Backend.fail("请输入正确的手机号");
        }
        users.sendCode(key);
        String sessionId = Backend.md5(key + System.nanoTime() + random.nextInt());
        pending.put(sessionId, key);
        return Backend.ok("sessionId", sessionId);
    }

    /** The code's phone logs in to its account, or to a new one made for it. */
    private Object phoneLogin(Backend.Request r) {
        String phone = pending.get(nonNull(r.get("phpsessid")));
        if (phone == null || phone.contains(":") || !users.lastCode(phone).equals(r.get("code"))) {
            return Backend.fail("验证码错误");
        }
        pending.remove(r.get("phpsessid"));
        Users.Account account = users.byPhone(phone);
        if (account == null) {
            account = users.create("m" + phone, Long.toHexString(random.nextLong()));
            account.phone = phone;
        }
        return loggedIn(r, account);
    }

    Object proposeAccount(Backend.Request r) {
        String uname;
        do {
            uname = "bu" + (100000 + random.nextInt(900000));
        } while (users.find(uname) != null);
        String pwd = (char) ('a' + random.nextInt(26)) + String.valueOf(1000000 + random.nextInt(9000000));
        return Backend.ok("info", Backend.map("uname", uname, "pwd", pwd));
    }

    private Object registerAccount(Backend.Request r) {
        String uname = r.get("uname");
        String pwd = r.get("pwd");
        if (uname == null || pwd == null || !uname.matches("[A-Za-z0-9_]{4,20}") || pwd.length() < 6) {
            return Backend.fail("账号须为4-20位字母或数字，密码至少6位");
        }
        if (users.find(uname) != null) {
            return Backend.fail("该账号已被注册");
        }
        Users.Account account = users.create(uname, pwd);
        return Backend.ok("sessionId", users.openSession(account),
                "info", Backend.map("uid", account.uid, "uname", account.uname));
    }

    private Object recoveryCode(Backend.Request r) {
        Users.Account account = users.find(r.get("uname"));
        if (account == null || account.phone == null || !account.phone.equals(r.get("phone"))) {
            return Backend.fail("账号与绑定的手机号不符");
        }
        return sendCode(account.phone, account.uname + ":" + account.phone);
    }

    private Object checkRecoveryCode(Backend.Request r) {
        String sessionId = nonNull(r.get("phpsessid"));
        String key = pending.get(sessionId);
        if (key == null || !key.contains(":") || !users.lastCode(key).equals(r.get("code"))) {
            return Backend.fail("验证码错误");
        }
        verified.add(sessionId);
        return Backend.ok();
    }

    private Object setPassword(Backend.Request r) {
        String sessionId = nonNull(r.get("phpsessid"));
        String key = pending.get(sessionId);
        Users.Account account = users.find(r.get("uname"));
        if (!verified.contains(sessionId) || account == null || !key.startsWith(account.uname + ":")) {
            return Backend.fail("请先验证手机");
        }
        String pwd = r.get("pwd");
        if (pwd == null || pwd.length() < 6) {
            return Backend.fail("密码至少6位");
        }
        account.pwdMd5 = Backend.md5(pwd);
        pending.remove(sessionId);
        verified.remove(sessionId);
        return Backend.ok();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
