/*
 * Part of the backend stand-in (see Backend): the accounts, their sessions and the verification
 * codes it "sends", which it prints instead.
 */
package com.obmenia.backend;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Users {
    /** One account as the backend stores it; the password only as its MD5. */
    public static class Account {
        public String uid;
        public String uname;
        public String pwdMd5;
        public String phone;
        public int fcm;
        public int adult;
        public String truename;
        public String idcard;
        /** Set for an account made for a third-party sign-in (WeChat, QQ, a channel). */
        public String openId;

        public int bindPhone() {
            return phone == null ? 0 : 1;
        }
    }

    private final Backend backend;
    private final Random random = new Random();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** session id to account name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone number (or account:phone) to the last code sent to it */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    Users(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        accounts.clear();
        sessions.clear();
        codes.clear();
    }

    void register() {
    }

    public Account create(String uname, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.uname = uname;
        account.pwdMd5 = Backend.md5(password);
        accounts.put(uname, account);
        return account;
    }

    public Account find(String uname) {
        return uname == null ? null : accounts.get(uname);
    }

    public Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account bySession(String sessionId) {
        return sessionId == null ? null : find(sessions.get(sessionId));
    }

    /** A new session for the account; its id is what the SDK sends back as phpsessid. */
    public String openSession(Account account) {
        String id = Backend.md5(account.uname + System.nanoTime() + random.nextInt());
        sessions.put(id, account.uname);
        return id;
    }

    /** "Sends" a six-digit code: keeps it under key and prints it. */
    public String sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("[backend] verification code for " + key + ": " + code);
        return code;
    }

    /** The code last sent under key, as a player would read it from the SMS. */
    public String lastCode(String key) {
        return codes.get(key);
    }

    /** The login reply's info for an account. */
    public Map<String, Object> info(Account account) {
        return Backend.map("uid", account.uid, "uname", account.uname, "p", account.pwdMd5,
                "fcm", account.fcm, "adult", account.adult, "bindPhone", account.bindPhone());
    }
}
