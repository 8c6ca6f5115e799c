/*
 * Part of the backend stand-in (see Backend), the gift bag: the gifts of each game (do=gamecode,
 * each with had / reachable for the player of the request's session) and their codes
 * (do=get_gamecode: one code per player and gift, after which the gift is had).
 */
package com.obmenia.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftApi {
    /** One gift of a game, and the codes handed out for it (player name to code). */
    public static class Gift {
        public String hd;
        public String appid;
        public String name;
        public String content;
        public String usage;
        public String endDate;
        /** Codes still to hand out. */
        public int left;
        /** Claimable now (false: not open yet for players). */
        public boolean open = true;
        public final Map<String, String> codes = new ConcurrentHashMap<>();
    }

    private final Backend backend;
    private final Random random = new Random();
    private final AtomicInteger nextHd = new AtomicInteger(301);
    public final List<Gift> gifts = new CopyOnWriteArrayList<>();

    GiftApi(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        gifts.clear();
    }

    void register() {
        backend.on("gamecode", this::list);
        backend.on("get_gamecode", this::claim);
    }

    /** Adds a gift of the game appid with left codes to hand out. */
    public Gift add(String appid, String name, String content, String usage, String endDate, int left) {
        Gift gift = new Gift();
        gift.hd = String.valueOf(nextHd.getAndIncrement());
        gift.appid = appid;
        gift.name = name;
        gift.content = content;
        gift.usage = usage;
        gift.endDate = endDate;
        gift.left = left;
        gifts.add(gift);
        return gift;
    }

    private Object list(Backend.Request r) {
        Users.Account account = backend.users.bySession(r.get("phpsessid"));
        if (account == null) {
            return Backend.fail("请先登录");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Gift gift : gifts) {
            if (gift.appid.equals(r.get("appid"))) {
                String code = gift.codes.get(account.uname);
                data.add(Backend.map("hd", gift.hd, "name", gift.name, "content", gift.content, "usage", gift.usage,
                        "e_date", gift.endDate, "code", code == null ? "" : code, "had", code == null ? 0 : 1,
                        "total", gift.left, "num", gift.left, "reachable", gift.open && gift.left > 0 ? 1 : 0));
            }
        }
        return Backend.ok("data", data);
    }

    private synchronized Object claim(Backend.Request r) {
        Users.Account account = backend.users.bySession(r.get("phpsessid"));
        if (account == null) {
            return Backend.fail("请先登录");
        }
        Gift gift = null;
        for (Gift g : gifts) {
            if (g.hd.equals(r.get("giftbag_id")) && g.appid.equals(r.get("appid"))) {
                gift = g;
            }
        }
        if (gift == null) {
            return Backend.fail("礼包不存在");
        }
        String code = gift.codes.get(account.uname);
        if (code == null) {
            if (!gift.open) {
                return Backend.fail("礼包暂未开放领取");
            }
            if (gift.left <= 0) {
                return Backend.fail("礼包已领完");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            code = sb.toString();
            gift.codes.put(account.uname, code);
            gift.left--;
        }
        return Backend.ok("info", Backend.map("code", code));
    }
}
