/*
 * Tests the update check that BeApi.initSDK runs, and what follows it: the update dialog,
 * downloads in the app or the browser, silent updates and the install. offer registers a release
 * for the installed versionCode with the backend. startGame inits the SDK, waits for a new
 * forcedUpdate request, then waits a further 300 ms. Dialogs are looked up by fragment tag and
 * driven by view-id name. runServices starts DownLoadService for each queued start intent.
 * download plays the system download provider through its shadow: it writes part of the real APK,
 * updates the request's status, notifies the downloads URI and, at 100%, broadcasts completion.
 * assertInstallerOpensOn checks the install intent against the release's bytes.
 */
package com.obmenia;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obmenia.backend.Backend;
import com.obmenia.backend.UpdateApi;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.download.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version update, from BeApi.initSDK: the check, the dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The update text, expected in both the update dialog and the progress dialog.
     */
    private static final String TIP = "新版本修复了若干问题";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Backend backend = TestGame.backend();
    private Activity game;

    /**
     * Installs a package named as the system download provider, so the device appears to have one
     * for the in-app download path.
     */
    @Before
    public void deviceHasADownloadProvider() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /**
     * The offer is keyed on the installed versionCode, so the backend offers it to this very app;
     * type and state choose optional, forced or silent, and in-app or in-browser.
     */
    private UpdateApi.Release offer(String type, String state) throws Exception {
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        return backend.update.offer(String.valueOf(TestGame.GAME_ID), version, type, state, TIP);
    }

    /** The game starts and inits the SDK, which asks the backend for an update. */
    private void startGame() {
        // Counting the earlier checks lets a second startGame in the same test wait for its own
        // request.
        int asked = backend.received("forcedUpdate").size();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BeApi.getInstance().initSDK(game, null, new GameCallback());
        SdkState.await(() -> backend.received("forcedUpdate").size() > asked);
        // The extra 300 ms lets the backend's reply be handled before the test looks for dialogs.
        long end = System.currentTimeMillis() + 300;
        SdkState.await(() -> System.currentTimeMillis() > end);
    }

    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but no longer added counts as closed and reads as null.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private static View view(DialogFragment dialog, String id) {
        return dialog.getView().findViewById(RUtils.addRInfo("id", id));
    }

    private static String text(DialogFragment dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private void click(DialogFragment dialog, String id) {
        view(dialog, id).performClick();
        SdkState.await(() -> true);
    }

    /** Android starts the services the SDK asked for. */
    private void runServices() {
        Intent intent;
        // Drains every queued start intent; each one gets a new DownLoadService with start ID 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Android's download provider: the last download, fetched from its URL, up to percent. */
    private void download(int percent) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The code takes the latest request's ID as the request count minus one.
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        byte[] apk = read(new URL(request.getUri().toString()).openStream());
        // Rounds up: a 10-byte APK at 40% gives (400 + 99) / 100 = 4 bytes, and at 33% gives (330
        // + 99) / 100 = 4; at 100% the whole file is written.
        int length = (apk.length * percent + 99) / 100;
        try (FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
            out.write(apk, 0, length);
        }
        request.setTotalSize(apk.length);
        request.setBytesSoFar(length);
        // Only 100% counts as successful; the change notification on the downloads URI drives the
        // progress display, and the completion broadcast carries the request ID.
        request.setStatus(percent == 100 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        if (percent == 100) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at end of stream, when read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The next activity started must be the package installer, opened on the update's APK. */
    private void assertInstallerOpensOn(UpdateApi.Release release) throws Exception {
        // The APK must be offered through a content URI with a read grant, and reading it must
        // return the release's exact bytes.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", intent.getData().getScheme());
        assertArrayEquals(release.apk, read(app.getContentResolver().openInputStream(intent.getData())));
    }

    @Test
    public void noUpdateShowsNothing() {
        startGame();
        assertNull(dialog("versionUpdateDialog"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void optionalUpdateClosesOrDownloadsWithProgressAndInstalls() throws Exception {
        UpdateApi.Release release = offer(UpdateApi.OPTIONAL, UpdateApi.IN_APP);
        startGame();
        DialogFragment update = dialog("versionUpdateDialog");
        assertEquals(TIP, text(update, "buer_tv_version_upgrade"));
        // Closing the optional dialog removes it; the offer stays on the backend, so the next
        // start shows the dialog again.
        click(update, "buer_iv_close_dia");
        assertNull(dialog("versionUpdateDialog"));

        startGame();
        click(dialog("versionUpdateDialog"), "buer_tv_confirm");
        assertNull(dialog("versionUpdateDialog"));
        DialogFragment progress = dialog("downLoadDialog");
        assertEquals(TIP, text(progress, "buer_tv_hint"));
        runServices();
        download(40);
        // Progress reaches 40% and the confirm button stays hidden while the download runs.
        SdkState.await(() -> text(progress, "buer_tv_percent").equals("40%"));
        assertEquals("0.6M/1M", text(progress, "buer_zise"));
        assertEquals(View.GONE, view(progress, "buer_tv_confirm").getVisibility());

        download(100);
        // On completion the confirm button replaces the progress bar and the installer opens by
        // itself; pressing confirm opens it a second time.
        SdkState.await(() -> view(progress, "buer_tv_confirm").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(progress, "buer_ll_progress").getVisibility());
        assertInstallerOpensOn(release);
        click(progress, "buer_tv_confirm");
        assertInstallerOpensOn(release);
    }

    @Test
    public void aSecondStartOfTheDownloadLeavesOneObserverAndInstalls() throws Exception {
        UpdateApi.Release release = offer(UpdateApi.OPTIONAL, UpdateApi.IN_APP);
        startGame();
        click(dialog("versionUpdateDialog"), "buer_tv_confirm");
        DialogFragment progress = dialog("downLoadDialog");
        // One service instance gets two start commands, with IDs 1 and 2, and must still leave
        // just one content observer on the downloads URI.
        ServiceController<DownLoadService> service =
                Robolectric.buildService(DownLoadService.class, shadowOf(app).getNextStartedService()).create();
        Uri downloads = Uri.parse("content://downloads/my_downloads");
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(downloads).size());
        download(100);
        SdkState.await(() -> view(progress, "buer_tv_confirm").getVisibility() == View.VISIBLE);
        assertInstallerOpensOn(release);
    }

    @Test
    public void fileDownloaderResumesAPartFileAndReplacesItWhenTheServerSendsTheWholeFile() throws Exception {
        byte[] whole = "0123456789abcdefghij".getBytes();
        List<String> heard = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Logs each Range header; for /part, "bytes=10-" gives a start of 10 (the digits after the
        // six-character prefix) and a 206 reply with the last 10 bytes, while /whole always
        // answers 200 with all 20 bytes.
        server.createContext("/", exchange -> {
            // the server at /part sends what the Range asks for, the one at /whole ignores it
            String range = exchange.getRequestHeaders().getFirst("Range");
            heard.add(range);
            int from = exchange.getRequestURI().getPath().equals("/part")
                    ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, whole.length - from);
            exchange.getResponseBody().write(whole, from, whole.length - from);
            exchange.close();
        });
        server.start();
        FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            public void onComplete() { heard.add("complete"); }
            public void onProgress(int total, int progress) { heard.add(progress + "/" + total); }
            public void onError() { heard.add("error"); }
            public void onCancel() { heard.add("cancel"); }
        };
        File file = new File(app.getCacheDir(), "file");
        for (String path : new String[]{"/part", "/whole"}) {
            // Each round first writes 10 bytes: the real first half for /part, junk for /whole.
            // Both requests ask for bytes from 10, and both must end with the full 20 bytes, so a
            // 200 reply replaces the file instead of being appended to it.
            Files.write(file.toPath(), path.equals("/part") ? Arrays.copyOf(whole, 10) : "xxxxxxxxxx".getBytes());
            new FileDownloader().downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + path, file, listener);
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        }
        server.stop(0);
        assertEquals("[bytes=10-, 20/20, complete, bytes=10-, 20/20, complete]", heard.toString());
    }

    @Test
    public void forcedUpdateCannotBeClosed() throws Exception {
        // A forced update hides the close icon and ignores back; confirm opens the browser URL and
        // the dialog stays shown.
        UpdateApi.Release release = offer(UpdateApi.FORCED, UpdateApi.IN_BROWSER);
        startGame();
        DialogFragment update = dialog("versionUpdateDialog");
        assertEquals(View.GONE, view(update, "buer_iv_close_dia").getVisibility());
        update.getDialog().onBackPressed();
        click(update, "buer_tv_confirm");
        assertEquals(backend.url() + release.path, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(update.getDialog().isShowing());
        assertTrue(update.isAdded());
    }

    @Test
    public void browserDownloadOpensTheUrlAndSaysSo() throws Exception {
        // An optional browser update opens the URL, closes the update dialog, starts no service
        // and shows a tips dialog that confirm closes.
        UpdateApi.Release release = offer(UpdateApi.OPTIONAL, UpdateApi.IN_BROWSER);
        startGame();
        click(dialog("versionUpdateDialog"), "buer_tv_confirm");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + release.path, browser.getDataString());
        assertNull(dialog("versionUpdateDialog"));
        assertNull(shadowOf(app).getNextStartedService());
        DialogFragment tips = dialog("tipsDialog");
        click(tips, "buer_tv_confirm");
        assertNull(dialog("tipsDialog"));
    }

    @Test
    public void silentUpdateDownloadsQuietlyAndIsInstalledFromTheNextStart() throws Exception {
        // A silent update shows no dialog and finishes its download without opening the installer.
        UpdateApi.Release release = offer(UpdateApi.SILENT, UpdateApi.IN_APP);
        startGame();
        assertNull(dialog("versionUpdateDialog"));
        runServices();
        download(100);
        SdkState.await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        // At the next start the installer still does not open until the player confirms the
        // dialog, which now shows its close icon.
        startGame();
        runServices();
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment update = dialog("versionUpdateDialog");
        assertEquals(View.VISIBLE, view(update, "buer_iv_close_dia").getVisibility());
        click(update, "buer_tv_confirm");
        runServices();
        assertInstallerOpensOn(release);
    }
}
