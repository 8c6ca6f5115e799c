/*
 * Part of the backend stand-in (see Backend): sign-in through another party (a channel's SDK, or
 * WeChat/QQ), and the sign a channel's payment needs.
 */
package com.obmenia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class ChannelApi {
    /** The key this backend shares with the channels to sign their orders. */
    private static final String SIGN_KEY = "stand-in-channel-key";

    private final Backend backend;

    ChannelApi(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.on("extLogin", this::extLogin);
        backend.on("getPaySign", this::getPaySign);
    }

    void reset() {
    }

    /**
     * The extension is the other party's sign-in as JSON (URL-encoded by some callers). The
     * account is the one made for what it identifies (its openid, openId or sid, at this channel
     * and login type), made on its first sign-in.
     */
    private Object extLogin(Backend.Request request) {
        String extension = request.get("extension");
        if (extension == null) {
            return Backend.fail("extension missing");
        }
        JsonObject json;
        try {
            if (!extension.trim().startsWith("{")) {
                extension = URLDecoder.decode(extension, "UTF-8");
            }
            json = JsonParser.parseString(extension).getAsJsonObject();
        } catch (Exception e) {
            return Backend.fail("extension is not a sign-in: " + extension);
        }
        String openId = first(json, "openid", "openId", "sid");
        if (openId == null) {
            return Backend.fail("extension names no account");
        }
        String key = request.get("mtype") + ":" + first(json, "loginType") + ":" + openId;
        Users.Account account = null;
        for (Users.Account a : backend.users.accounts.values()) {
            if (key.equals(a.openId)) {
                account = a;
            }
        }
        if (account == null) {
            account = backend.users.create("ch" + Backend.md5(key).substring(0, 10), Backend.md5(key + System.nanoTime()));
            account.openId = key;
        }
        String session = backend.users.openSession(account);
        String data = new Gson().toJson(Backend.map("data", Backend.map("accountId", openId)));
        return Backend.ok("sessionId", session, "info", Backend.map("userID", account.uid, "username", account.uname,
                "fcm", account.fcm, "bindPhone", account.bindPhone(), "token", session, "extension", data));
    }

    private static String first(JsonObject json, String... names) {
        for (String name : names) {
            JsonElement value = json.get(name);
            if (value != null && !value.isJsonNull() && !value.getAsString().isEmpty()
                    && !"null".equals(value.getAsString())) {
                return value.getAsString();
            }
        }
        return null;
    }

    /** Signs the order the game asks a channel to bill, and names where the channel notifies. */
    private Object getPaySign(Backend.Request request) {
        String accountId = request.get("accountId");
        String amount = request.get("amount");
        String cpOrderId = request.get("cpOrderId");
        if (accountId == null || amount == null || cpOrderId == null) {
            return Backend.fail("accountId, amount and cpOrderId are needed");
        }
        String notifyUrl = backend.url() + "/channel/notify/" + request.get("mtype");
        return Backend.ok("info", Backend.map("sign",
                paySign(accountId, amount, request.get("callbackInfo"), cpOrderId, notifyUrl), "notifyUrl", notifyUrl));
    }

    /** MD5 of the order's fields as key=value in key order, then the shared key. */
    public String paySign(String accountId, String amount, String callbackInfo, String cpOrderId, String notifyUrl) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("accountId", accountId);
        fields.put("amount", amount);
        if (callbackInfo != null) {
            fields.put("callbackInfo", callbackInfo);
        }
        fields.put("cpOrderId", cpOrderId);
        fields.put("notifyUrl", notifyUrl);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        return Backend.md5(text + SIGN_KEY);
    }
}
