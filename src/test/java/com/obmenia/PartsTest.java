/*
 * Exercises several SDK pieces under Robolectric against the test backend: the crash handler's
 * upload-or-keep path, request parameter encoding, domain failover, the protocol and MIUI dialogs,
 * the permission observer's callbacks, fragment re-adding and screenshot saving. All tests share
 * the application and the one fully set-up activity held in the fields. Dialog buttons are looked
 * up through button, which drains the main looper first, so shows and dismissals already posted
 * have happened. Replies from the backend arrive on other threads, so every check on what the
 * backend received or on state it changes goes through SdkState.await, which polls while idling
 * the main looper.
 */
package com.obmenia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.obmenia.backend.Backend;
import com.obmenia.sdk.model.CacheUrls;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.FragmentHelper;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ScreenshotSaver;
import com.obmenia.sdk.utils.crash.CrashHandler;
import com.obmenia.sdk.utils.crash.CrashReporter;
import com.u2020.sdk.permissions.Permission;
import com.u2020.sdk.permissions.Permissions;
import com.u2020.sdk.permissions.PermissionsObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports, domain rotation, the protocol and MIUI guidelines, permissions, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * The Robolectric application; CrashHandler and CrashReporter are handed it to write and read
     * the crash log.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain activity taken through create, start and resume; the dialogs, permission requests
     * and screenshot below all hang off it.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Finds the TextView with resource name id inside the DialogFragment tagged dialogTag, or
     * returns null once that dialog is gone. Ids are resolved by name through RUtils.addRInfo.
     * Idling the main looper first lets queued fragment transactions run, so a null result means
     * the dismissal really went through rather than still being pending.
     */
    private TextView button(String dialogTag, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(dialogTag);
        return dialog == null ? null : (TextView) dialog.getView().findViewById(RUtils.addRInfo("id", id));
    }

    @Test
    public void anUncaughtExceptionIsUploadedOrKeptInTheCrashLogWhenTheBackendIsDown() {
        // Marks external storage mounted before any crash is handled, the state under which the
        // kept crash log below is written and read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // By the time a test runs, the SDK has installed its CrashHandler as the default handler;
        // handler keeps that reference so the setDefault call below does not lose it.
        assertSame(CrashHandler.getInstance(), handler);
        List<Map<String, String>> crashes = TestGame.backend().core.crashes;
        // the handler before the SDK's, which ends the process, hears each crash after the report
        List<Throwable> passedOn = new ArrayList<>();
        // init is called twice on purpose: the asserts of exactly one report and one pass-on per
        // crash show that a repeated init neither chains the handler to itself nor doubles the
        // report.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        CrashHandler.getInstance().init(app);
        CrashHandler.getInstance().init(app);

        // With the backend up, the crash is uploaded at once: one entry in the backend's crash
        // list whose content holds the exception type and message, and no crash log left on the
        // device.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        assertEquals(1, crashes.size());
        assertEquals(1, passedOn.size());
        assertTrue(crashes.get(0).get("content").contains("IllegalStateException: first crash"));
        assertNull(CrashReporter.readCrashLog(app));

        // Port 1 on localhost takes no connection, so the logs domain now fails: the second
        // crash's upload is lost, the count stays at one and the report is kept in the crash log
        // instead.
        BaseService.COMMON_DOMAIN_BDLOGS = "http://127.0.0.1:1";
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
        assertEquals(1, crashes.size());
        assertTrue(CrashReporter.readCrashLog(app).contains("IllegalStateException: second crash"));

        // the next app start, with the backend up, sends the kept report
        BaseService.COMMON_DOMAIN_BDLOGS = TestGame.backend().url();
        // Calling onAppCreate again plays the next start: it finds the kept log, sends it and
        // clears it, and await polls until readCrashLog returns null.
        BeSdk.getInstance().onAppCreate(app);
        SdkState.await(() -> CrashReporter.readCrashLog(app) == null);
        assertEquals(2, crashes.size());
        assertTrue(crashes.get(1).get("content").contains("IllegalStateException: second crash"));
        assertEquals(2, passedOn.size());
        // The default handler goes back to null and init runs again, so the SDK handler no longer
        // passes crashes to this test's recording lambda in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(app);
    }

    @Test
    public void aRequestCarriesItsValuesAsGivenAndAnEmptyOneIsBuilt() {
        Backend backend = TestGame.backend();
        // The value holds &, =, % and + so that each must reach the backend unchanged; the assert
        // below fails if any is left raw and splits or alters the parameter.
        HttpUtils.getInstance().postBASE_URL().addDo("echo").addParams("user_name", "a&b=c%d+e").build().execute();
        SdkState.await(() -> backend.received("echo").size() == 1);
        assertEquals("a&b=c%d+e", backend.received("echo").get(0).get("user_name"));
        // An empty parameter map must still build a request without throwing.
        assertNotNull(HttpUtils.getInstance().postBASE_URL().params(new HashMap<>()).build());
    }

    @Test
    public void aFailedRequestSendsTheNextOnesOfItsKindToTheNextDomain() {
        Backend backend = TestGame.backend();
        String dead = "http://127.0.0.2:1";
        // Waits for the update request the app start already sent, so the count checked below
        // starts at one.
        SdkState.await(() -> backend.received("update").size() == 1);
        // An unreachable domain is put first in the face list and made current, so the next face
        // request fails on it.
        BaseService.getDOMAIN_FACES().add(0, dead);
        BaseService.COMMON_DOMAIN_FACE = dead;

        // The update goes to the dead domain and fails; the service then moves COMMON_DOMAIN_FACE
        // to the backend, and the logs domain is checked to be at the backend too.
        DomainUpdater.update(app);
        SdkState.await(() -> backend.url().equals(BaseService.COMMON_DOMAIN_FACE));
        assertEquals(backend.url(), BaseService.COMMON_DOMAIN_BDLOGS);
        // A second update now reaches the backend directly, bringing the update count to two and
        // leaving the face domain where it is.
        DomainUpdater.update(app);
        SdkState.await(() -> backend.received("update").size() == 2);
        assertEquals(backend.url(), BaseService.COMMON_DOMAIN_FACE);
        // Only the prefix of CacheUrls' string form is pinned: the newline straight after the
        // first label means no face entries are listed.
        assertTrue(new CacheUrls().toString().startsWith("cacheFaces has \ncacheAdnotifys has "));
    }

    @Test
    public void agreeingToTheProtocolRunsTheGameOnceAndIsNotAskedAgain() {
        AtomicInteger runs = new AtomicInteger();
        // With no BUER_PROTOCOL_GUIDELINE parameter, no dialog shows and the callback runs at
        // once, so runs is one.
        ProtocolGuideline.show(game, runs::incrementAndGet);
        assertEquals(1, runs.get());

        // With the parameter pointing at a page on the backend, show opens the ProtocolGuideline
        // dialog and holds the callback until the right button is tapped.
        BeSdk.getInstance().getSDKParams().put("BUER_PROTOCOL_GUIDELINE", TestGame.backend().url() + "/html/xieyi.html");
        ProtocolGuideline.show(game, runs::incrementAndGet);
        TextView agree = button("ProtocolGuideline", "buer_tv_dialog_right");
        assertEquals("同意", agree.getText().toString());
        assertEquals("拒绝", button("ProtocolGuideline", "buer_tv_dialog_left").getText().toString());
        assertEquals(1, runs.get());
        // Tapping the right button dismisses the dialog and runs the callback, making two runs.
        agree.performClick();
        assertNull(button("ProtocolGuideline", "buer_tv_dialog_right"));
        assertEquals(2, runs.get());

        // After the agreement, showOnlyBySdk shows nothing and runs the callback straight away,
        // making three.
        ProtocolGuideline.showOnlyBySdk(game, runs::incrementAndGet);
        assertNull(button("ProtocolGuideline", "buer_tv_dialog_right"));
        assertEquals(3, runs.get());
    }

    @Test
    public void onMiuiTheNetworkStepComesBeforeTheProtocol() {
        // A MIUI version property makes the SDK add the MiuiGuideline step before the protocol
        // dialog.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        BeSdk.getInstance().getSDKParams().put("BUER_PROTOCOL_GUIDELINE", TestGame.backend().url() + "/html/xieyi.html");
        AtomicInteger runs = new AtomicInteger();
        ProtocolGuideline.showOnlyBySdk(game, runs::incrementAndGet);

        // The MIUI dialog's right button starts the app details settings screen for result, and
        // its left button then carries the label checked below.
        button("MiuiGuideline", "buer_tv_dialog_right").performClick();
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("已设置", button("MiuiGuideline", "buer_tv_dialog_left").getText().toString());
        // Tapping the left button closes the MIUI step, yet runs stays zero because the protocol
        // dialog is still waiting.
        button("MiuiGuideline", "buer_tv_dialog_left").performClick();
        assertNull(button("MiuiGuideline", "buer_tv_dialog_left"));
        assertEquals(0, runs.get());

        button("ProtocolGuideline", "buer_tv_dialog_right").performClick();
        assertEquals(1, runs.get());
        // A second call skips both dialogs: the MIUI step is not offered again and the protocol is
        // already agreed, so the callback runs at once.
        ProtocolGuideline.showOnlyBySdk(game, runs::incrementAndGet);
        assertNull(button("MiuiGuideline", "buer_tv_dialog_left"));
        assertEquals(2, runs.get());
    }

    /** An observer that writes down what it hears; a permission not granted as "name denied". */
    private static PermissionsObserver observer(List<String> heard) {
        // Appends one entry per callback in call order, so a test compares the whole sequence as
        // one string.
        return new PermissionsObserver() {
            public void onNext(Permission permission) {
                heard.add(permission.name + (permission.granted ? "" : " denied"));
            }

            public void onComplete(String message) {
                heard.add("complete");
            }

            public void onGranted() {
                heard.add("granted");
            }
        };
    }

    @Test
    public void theObserverHearsTheResultOfThePermissionRequest() {
        List<String> heard = new ArrayList<>();
        // Unlike the observer helper, this one records only the permission's name, with no denied
        // suffix.
        PermissionsObserver observer = new PermissionsObserver() {
            public void onNext(Permission permission) {
                heard.add(permission.name);
            }

            public void onComplete(String message) {
                heard.add("complete");
            }

            public void onGranted() {
                heard.add("granted");
            }
        };
        // On a first request nothing is heard yet: Permissions starts the system request activity
        // for result and waits for its answer.
        new Permissions(game).ensureEach(observer, Manifest.permission.CAMERA);
        assertTrue(heard.isEmpty());
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // Answers the request as the system would, with CAMERA and a denied result; the observer
        // then hears the permission, complete and granted, in that order, with onGranted called
        // even though the only permission was denied.
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("[" + Manifest.permission.CAMERA + ", complete, granted]", heard.toString());

        heard.clear();
        // A second ensureEach starts no new request activity and the observer hears only complete
        // and granted.
        new Permissions(game).ensureEach(observer, Manifest.permission.CAMERA);
        assertEquals("[complete, granted]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /** A device policy that has revoked every permission. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class RevokedByPolicy extends ShadowApplicationPackageManager {
        /**
         * Answers true for every permission and package, so any permission the SDK asks about
         * counts as revoked.
         */
        @Implementation
        protected boolean isPermissionRevokedByPolicy(String permission, String packageName) {
            return true;
        }
    }

    /**
     * With this shadow the request ends at once with no activity: the permission is heard as
     * denied, then complete and granted.
     */
    @Test
    @Config(shadows = RevokedByPolicy.class)
    public void aPermissionRevokedByPolicyIsHeardAsDenied() {
        List<String> heard = new ArrayList<>();
        new Permissions(game).ensureEach(observer(heard), Manifest.permission.CAMERA);
        assertEquals("[" + Manifest.permission.CAMERA + " denied, complete, granted]", heard.toString());
    }

    @Test
    public void belowAndroid6TheFirstRequestCompletesAtOnce() {
        // SDK_INT 22 puts Permissions on its pre-runtime-permission path: no request and no
        // onNext, only complete and granted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        List<String> heard = new ArrayList<>();
        new Permissions(game).ensureEach(observer(heard), Manifest.permission.CAMERA);
        assertEquals("[complete, granted]", heard.toString());
    }

    @Test
    public void aFragmentRemovedWithTheRestIsAddedAgain() {
        // Adds, removes everything and adds the same fragment again; the second add must not be
        // skipped as if the fragment were still attached.
        FragmentHelper helper = new FragmentHelper(game);
        Fragment fragment = new Fragment();
        helper.addFragment(android.R.id.content, fragment);
        helper.removeAll();
        helper.addFragment(android.R.id.content, fragment);
        // Commits are asynchronous; running the pending transactions makes isAdded reflect both
        // adds and the removal in order.
        game.getFragmentManager().executePendingTransactions();
        assertTrue(fragment.isAdded());
    }

    /**
     * Native graphics mode makes views really draw, so the saved bitmap has real pixels to check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScreenshotOfTheActivityIsSavedAsPng() throws Exception {
        TextView content = new TextView(game);
        content.setBackgroundColor(Color.RED);
        game.setContentView(content);
        // Idling lays out the decor view so it has a size before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idle();

        // The screenshot is written into MediaStore images; the query reads back the first row's
        // id and display name to find and open it.
        ScreenshotSaver.saveScreenshot(game);
        Cursor images = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        assertTrue(images.moveToFirst());
        assertTrue(images.getString(1).endsWith(".png"));
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0));
        Bitmap saved = BitmapFactory.decodeStream(game.getContentResolver().openInputStream(image));
        // Width and height match the decor view and the center pixel is the red background, so the
        // whole window was captured.
        assertEquals(game.getWindow().getDecorView().getWidth(), saved.getWidth());
        assertEquals(game.getWindow().getDecorView().getHeight(), saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
