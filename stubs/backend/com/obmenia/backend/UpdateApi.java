/*
 * Part of the backend stand-in (see Backend): the version update (do=forcedUpdate) and the APK
 * files it points at, which the stand-in makes and serves itself.
 */
package com.obmenia.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateApi {
    /** How an update is offered (updateType): silently downloaded, offered, or forced. */
    public static final String SILENT = "1", OPTIONAL = "2", FORCED = "3";
    /** Where it is downloaded (downloadState): in the browser, or by the SDK. */
    public static final String IN_BROWSER = "1", IN_APP = "2";

    /** One game version's update. */
    public static class Release {
        public final String updateType, downloadState, tip, path;
        public final byte[] apk;

        Release(String updateType, String downloadState, String tip, String path, byte[] apk) {
            this.updateType = updateType;
            this.downloadState = downloadState;
            this.tip = tip;
            this.path = path;
            this.apk = apk;
        }
    }

    private final Backend backend;
    /** By appid + "/" + the version code the update is for; none held means no update. */
    private final Map<String, Release> releases = new ConcurrentHashMap<>();

    UpdateApi(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.on("forcedUpdate", this::forcedUpdate);
    }

    void reset() {
        releases.clear();
    }

    /** Offers an update to the game appid at versionCode; its APK is made and served from now on. */
    public Release offer(String appid, String versionCode, String updateType, String downloadState, String tip) {
        String path = "/download/game" + appid + "-from" + versionCode + "-" + System.nanoTime() + ".apk";
        Release release = new Release(updateType, downloadState, tip, path, apk(appid, versionCode));
        releases.put(appid + "/" + versionCode, release);
        backend.page(path, request -> {
            for (Release r : releases.values()) {
                if (r.path.equals(request.path)) {
                    return r.apk;
                }
            }
            return Core.page("404", "没有这个安装包");
        });
        return release;
    }

    private Object forcedUpdate(Backend.Request request) {
        Release release = releases.get(request.get("appid") + "/" + request.get("game_version_code"));
        if (release == null) {
            return Backend.ok("info", Backend.map("status", 0));
        }
        return Backend.ok("info", Backend.map(
                "status", 1,
                "updateType", release.updateType,
                "downloadState", release.downloadState,
                "updateTip", release.tip,
                "downloadPath", backend.url() + release.path));
    }

    /** A zip of about 1.5 MB, as an APK is, telling the game and version it updates. */
    private static byte[] apk(String appid, String versionCode) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write(("game " + appid + ", update of version " + versionCode).getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] body = new byte[1536 * 1024];
            new Random(versionCode.hashCode()).nextBytes(body);
            zip.write(body);
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
