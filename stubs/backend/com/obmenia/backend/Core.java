/*
 * Part of the backend stand-in (see Backend): the SDK's start (do=update), the log reports and
 * the crash reports.
 */
package com.obmenia.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Core {
    private final Backend backend;
    /** What do=update hands out; tests and the example may change these. */
    public volatile int heartTime;
    public volatile int useHeart;
    public volatile int noticeFlag;
    public volatile String noticeUrl;
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Core(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        heartTime = 0;
        useHeart = 0;
        noticeFlag = 0;
        noticeUrl = null;
        logs.clear();
        crashes.clear();
    }

    void register() {
        backend.on("update", this::update);
        backend.on("log", request -> {
            logs.add(request.params);
            return Backend.ok();
        });
        backend.on("/log/crash", request -> {
            crashes.add(request.params);
            System.out.println("[backend] crash report: " + request.get("content"));
            return Backend.ok();
        });
        backend.page("/html/xieyi.html", request -> page("用户协议", "这是游戏的用户协议。"));
    }

    /** The domains the SDK should use (this server), the agreement page and the heartbeat. */
    private Object update(Backend.Request request) {
        String url = backend.url();
        List<String> domains = Collections.singletonList(url);
        return Backend.ok("info", Backend.map(
                "flag", noticeFlag,
                "url", noticeUrl,
                "agreement_url", url + "/html/xieyi.html",
                "domain_status", 1,
                "use_heart", useHeart,
                "heart_time", heartTime,
                "whole_domain_list", Backend.map("bloc", domains, "face", domains, "poster", domains,
                        "image", domains, "adnotify", domains),
                "domain_list", domains));
    }

    /** The log reports of one type ("event", "error", "login", "role", ...). */
    public List<Map<String, String>> logs(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (logs) {
            for (Map<String, String> log : logs) {
                if (type.equals(log.get("type"))) {
                    list.add(log);
                }
            }
        }
        return list;
    }

    public static byte[] page(String title, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
        return html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
