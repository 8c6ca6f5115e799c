/*
 * Builds the backend's URLs from the domains configured for the game. A static block runs once, on
 * first use of the class, and reads the setting from BeSdk's SDKParams. It cleans the setting and
 * fills all five domain lists with the same entries, and each COMMON_DOMAIN field starts as its
 * list's first entry. The URL getters join the current field with a fixed path on each call, so
 * reassigning a field changes every URL built afterwards.
 */
package com.obmenia.sdk.net.service;

import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Where the backend is. The domains come from the game's be_developer_config.properties,
 * BUER_SERVER_DOMAIN (one base URL, or several separated by commas); each kind keeps its own live
 * list, whose current entry DomainUpdater can rotate.
 */
public class BaseService {
    public static final String KEY_SERVER_DOMAIN = "BUER_SERVER_DOMAIN";

    /**
     * All five lists start with the same domains in the same order, but they are separate lists,
     * so each can be rotated alone.
     */
    private static final List<String> DOMAIN_FACES = new ArrayList<>();
    private static final List<String> DOMAIN_POSTERS = new ArrayList<>();
    private static final List<String> DOMAIN_ADNOTIFYS = new ArrayList<>();
    private static final List<String> DOMAIN_BDLOGSS = new ArrayList<>();
    private static final List<String> DOMAIN_IMAGES = new ArrayList<>();

    /** The API domain. */
    public static String COMMON_DOMAIN_FACE;
    /** The pay domain. */
    public static String COMMON_DOMAIN_POSTER;
    /** The notice domain. */
    public static String COMMON_DOMAIN_ADNOTIFY;
    /** The log domain. */
    public static String COMMON_DOMAIN_BDLOGS;
    /** The static pages' domain. */
    public static String COMMON_DOMAIN_IMAGE;

    /**
     * 32 hex characters: a random UUID with its four dashes removed, made once when the class
     * loads.
     */
    private static final String TRACE_ID = UUID.randomUUID().toString().replace("-", "");

    static {
        // SDKParams must already be loaded when this class is first touched. If it is null or the
        // setting is empty, every list stays empty and every domain is "", and the block never
        // runs again.
        SDKParams params = BeSdk.getInstance().getSDKParams();
        String setting = params == null ? null : params.getString(KEY_SERVER_DOMAIN);
        if (!TextUtils.isEmpty(setting)) {
            for (String domain : setting.split(",")) {
                // For the setting " a/ , b," the pieces become "a" and "b": spaces are trimmed,
                // one trailing slash is dropped, and the empty piece after the last comma is
                // skipped.
                domain = domain.trim();
                if (domain.endsWith("/")) {
                    domain = domain.substring(0, domain.length() - 1);
                }
                if (!TextUtils.isEmpty(domain)) {
                    DOMAIN_FACES.add(domain);
                    DOMAIN_POSTERS.add(domain);
                    DOMAIN_ADNOTIFYS.add(domain);
                    DOMAIN_BDLOGSS.add(domain);
                    DOMAIN_IMAGES.add(domain);
                }
            }
        }
        COMMON_DOMAIN_FACE = first(DOMAIN_FACES);
        COMMON_DOMAIN_POSTER = first(DOMAIN_POSTERS);
        COMMON_DOMAIN_ADNOTIFY = first(DOMAIN_ADNOTIFYS);
        COMMON_DOMAIN_BDLOGS = first(DOMAIN_BDLOGSS);
        COMMON_DOMAIN_IMAGE = first(DOMAIN_IMAGES);
    }

    private static String first(List<String> domains) {
        // An empty list gives "", so the URL getters then return bare paths such as "/sdk/api".
        return domains.isEmpty() ? "" : domains.get(0);
    }

    /**
     * Returns the live list itself, so changes made through it are seen by every caller.
     */
    public static List<String> getDOMAIN_FACES() {
        return DOMAIN_FACES;
    }

    public static List<String> getDOMAIN_POSTERS() {
        return DOMAIN_POSTERS;
    }

    public static List<String> getDOMAIN_ADNOTIFYS() {
        return DOMAIN_ADNOTIFYS;
    }

    public static List<String> getDOMAIN_BDLOGSS() {
        return DOMAIN_BDLOGSS;
    }

    public static List<String> getDOMAIN_IMAGES() {
        return DOMAIN_IMAGES;
    }

    /** One id for every request of this process. */
    public static String getTrace_id() {
        return TRACE_ID;
    }

    public static String getBASE_URL() {
        return COMMON_DOMAIN_FACE + "/sdk/api";
    }

    public static String getURL_LOGIN() {
        return COMMON_DOMAIN_FACE + "/sdk/login";
    }

    public static String getPay_URL() {
        return COMMON_DOMAIN_POSTER + "/pay/index";
    }

    public static String getPayChange_URL() {
        return COMMON_DOMAIN_POSTER + "/pay/change";
    }

    public static String getURL_LOG() {
        return COMMON_DOMAIN_BDLOGS + "/log/report";
    }

    public static String getURL_CRASH() {
        return COMMON_DOMAIN_BDLOGS + "/log/crash";
    }
}
