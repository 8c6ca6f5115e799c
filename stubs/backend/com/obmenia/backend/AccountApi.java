/*
 * Part of the backend stand-in (see Backend): the user centre's requests for the logged-in
 * account (the one of the request's session): changing the password, binding a phone, upgrading
 * an account the backend named itself, the real-name check and the heartbeat that asks for it; and
 * the game's customer-service channels and notices.
 */
package com.obmenia.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApi {
    /** the names LoginApi gives: quick registration's offer (get_reg_user) and a phone's account */
    private static final String GIVEN_NAME = "bu\\d{6}|m1\\d{10}";

    private final Backend backend;
    private final Users users;
    /** loginInitConfig: the device IDs of the operator's own test devices */
    public final List<String> internalImeis = new CopyOnWriteArrayList<>();
    /** get_gg: the game's notices, in the order published */
    public final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();
    /** kf: the customer-service channels; an empty value turns one off */
    public String qqGroupUrl, qq, qqUrl, phone, onlineUrl;
    /** account name to the phone a binding code was sent to */
    private final Map<String, String> binding = new ConcurrentHashMap<>();

    AccountApi(Backend backend) {
        this.backend = backend;
        this.users = backend.users;
        reset();
    }

    void reset() {
        internalImeis.clear();
        notices.clear();
        binding.clear();
        qqGroupUrl = "";
        qq = "800012345";
        qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=800012345";
        phone = "4001234567";
        onlineUrl = null;
    }

    void register() {
        backend.on("accountUp", this::upgrade);
        backend.on("accountUpCode", this::upgradeCode);
        backend.on("loginInitConfig", r -> Backend.ok("data", Backend.map("internal_imeis", new ArrayList<>(internalImeis))));
        backend.on("password", this::password);
        backend.on("bind_phone_code", this::bindCode);
        backend.on("bind_phone", this::bind);
        backend.on("setFcm", this::realName);
        backend.on("heartbeat", this::heartbeat);
        backend.on("kf", r -> Backend.ok("info", Backend.map("pyq_url", qqGroupUrl, "kfq", qq, "kfq_url", qqUrl,
                "kft", phone, "contactURL", onlineUrl != null ? onlineUrl : backend.url() + "/html/kf.html")));
        backend.on("get_gg", this::notices);
        backend.page("/html/kf.html", r -> Core.page("在线客服", "您好，请问有什么可以帮您？"));
    }

    /** Publishes a notice; get_gg lists the newest first. */
    public void publish(String title, String content, String time) {
        notices.add(Backend.map("title", title, "content", content, "time", time));
    }

    private Users.Account account(Backend.Request r) {
        return users.bySession(r.get("phpsessid"));
    }

    /** type 1: may the account be upgraded (state 1); type 2: upgrade it to uname and pwd. */
    private Object upgrade(Backend.Request r) {
        Users.Account account = account(r);
        if (account == null || !account.uid.equals(r.get("uid"))) {
            return Backend.fail("请先登录");
        }
        boolean upgradable = account.uname.matches(GIVEN_NAME);
        if ("1".equals(r.get("type"))) {
            return Backend.ok("info", Backend.map("state", upgradable ? 1 : 0));
        }
        String uname = r.get("uname");
        String pwd = r.get("pwd");
        String code = account.phone == null ? null : users.lastCode("up:" + account.phone);
        if (!upgradable) {
            return Backend.fail("该账号无需升级");
        } else if (code == null || !code.equals(r.get("phone_code"))) {
            return Backend.fail("验证码错误");
        } else if (uname == null || pwd == null || !uname.matches("[A-Za-z0-9_]{4,20}") || uname.matches(GIVEN_NAME)
                || pwd.length() < 6) {
            return Backend.fail("账号须为4-20位字母或数字，密码至少6位");
        } else if (users.find(uname) != null) {
            return Backend.fail("该账号已被注册");
        }
        users.codes.remove("up:" + account.phone);
        users.accounts.remove(account.uname);
        users.sessions.replaceAll((id, name) -> name.equals(account.uname) ? uname : name);
        account.uname = uname;
        account.pwdMd5 = Backend.md5(pwd);
        users.accounts.put(uname, account);
        return Backend.ok();
    }

    private Object upgradeCode(Backend.Request r) {
        Users.Account account = account(r);
        if (account == null || account.phone == null) {
            return Backend.fail("请先绑定手机");
        }
        users.sendCode("up:" + account.phone);
        return Backend.ok();
    }

    private Object password(Backend.Request r) {
        Users.Account account = account(r);
        String pwd = r.get("newpwd");
        if (account == null || !account.uname.equals(r.get("uname"))) {
            return Backend.fail("请先登录");
        } else if (!account.pwdMd5.equals(Backend.md5(String.valueOf(r.get("pwd"))))) {
            return Backend.fail("原密码错误");
        } else if (pwd == null || pwd.length() < 6) {
            return Backend.fail("密码至少6位");
        }
        account.pwdMd5 = Backend.md5(pwd);
        return Backend.ok();
    }

    private Object bindCode(Backend.Request r) {
        Users.Account account = account(r);
        String phone = r.get("phone");
        if (account == null) {
            return Backend.fail("请先登录");
        } else if (account.phone != null) {
            return Backend.fail("该账户已绑定手机");
        } else if (phone == null || !phone.matches("1\\d{10}")) {
            return Backend.fail("请输入正确的手机号");
        } else if (users.byPhone(phone) != null) {
            return Backend.fail("该手机号已绑定其他账号");
        }
        binding.put(account.uname, phone);
        users.sendCode("bind:" + phone);
        return Backend.ok();
    }

    private Object bind(Backend.Request r) {
        Users.Account account = account(r);
        String phone = account == null ? null : binding.get(account.uname);
        if (phone == null) {
            return Backend.fail("请先获取验证码");
        } else if (!users.lastCode("bind:" + phone).equals(r.get("code"))) {
            return Backend.fail("验证码错误");
        } else if (users.byPhone(phone) != null) {
            return Backend.fail("该手机号已绑定其他账号");
        }
        binding.remove(account.uname);
        account.phone = phone;
        return Backend.ok();
    }

    /** The name must be Chinese, the ID number 15 digits or 18 with its check character. */
    private Object realName(Backend.Request r) {
        Users.Account account = account(r);
        String name = r.get("truename");
        String id = String.valueOf(r.get("idcard")).toUpperCase();
        if (account == null || !account.uname.equals(r.get("uname"))) {
            return Backend.fail("请先登录");
        } else if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            return Backend.fail("请输入正确的姓名");
        } else if (!id.matches("\\d{15}") && !(id.matches("\\d{17}[\\dX]") && id.charAt(17) == checkChar(id))) {
            return Backend.fail("身份证号码错误");
        }
        String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
        Calendar now = Calendar.getInstance();
        int today = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))
                - (today < Integer.parseInt(birth.substring(4)) ? 1 : 0);
        int sexDigit = id.charAt(id.length() == 15 ? 14 : 16) - '0';
        account.fcm = 1;
        account.adult = age >= 18 ? 1 : 0;
        account.truename = name;
        account.idcard = id;
        return Backend.ok("info", Backend.map("adult", account.adult, "age", age, "sex", sexDigit % 2 == 1 ? 1 : 2));
    }

    /**
     * The heartbeat: while the session's account has no real name, the notice asks for it (the
     * player may wait); use_heart is the switch do=update hands out.
     */
    private Object heartbeat(Backend.Request r) {
        Users.Account account = account(r);
        boolean ask = account != null && account.fcm != 1;
        return Backend.ok("info", Backend.map("use_heart", backend.core.useHeart, "is_sm_pop", ask ? 1 : 0,
                "sm_message", ask ? "根据国家相关规定，游戏用户须完成实名认证，您的账号尚未实名，请尽快完成实名认证。" : "",
                "sm_buttons", ask ? Arrays.asList("btn_wait_autonym", "btn_autonym") : new ArrayList<String>()));
    }

    /** The check character of an 18-digit ID number (ISO 7064 MOD 11-2). */
    private static char checkChar(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11);
    }

    private Object notices(Backend.Request r) {
        List<Map<String, Object>> list = new ArrayList<>(notices);
        java.util.Collections.reverse(list);
        return Backend.ok("data", list);
    }
}
