/*
 * Runs the SDK's start-up under Robolectric against the test backend and checks five things: the
 * domain reply is saved and read back, init reports success, login and pay are refused before
 * init, the meta-data IDs come through, and lifecycle calls are forwarded. The tests watch state
 * the SDK keeps in static fields, such as BaseInfo.argeement_url and BaseService's domain list.
 * Replies arrive asynchronously, so each check polls with SdkState.await until its condition
 * holds. savedDomains reads the persisted reply straight from FileStorage, so a test can check the
 * file apart from the fields.
 */
package com.obmenia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The application Robolectric built for this test; FileStorage reads and writes under its
     * Context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the object saved under "domain.ini" and casts it to InfoBean; the second test waits
     * until this stops returning null.
     */
    private Initialation.InfoBean savedDomains() {
        FileConfig config = new FileConfig.Builder().setFileName("domain.ini").build();
        return (Initialation.InfoBean) FileStorage.getInstance().readObject(app, config);
    }

    @Test
    public void appStartSavesTheUpdateReplyAndReadsItBackWhenTheBackendIsDown() {
        String agreement = TestGame.backend().url() + "/html/xieyi.html";
        // The update reply is handled off the test thread, so the test polls the static field
        // before checking that the saved file holds the same agreement URL.
        SdkState.await(() -> agreement.equals(BaseInfo.argeement_url));
        assertEquals(agreement, savedDomains().getAgreement_url());

        // Clearing the field and pointing COMMON_DOMAIN_FACE at port 1 on loopback, where nothing
        // listens, makes the update fail, so any agreement URL that reappears must come from the
        // saved file.
        BaseInfo.argeement_url = null;
        BaseService.COMMON_DOMAIN_FACE = "http://127.0.0.1:1";
        // Emptied so the size check below counts only the image domains restored from the saved
        // reply.
        BaseService.getDOMAIN_IMAGES().clear();
        DomainUpdater.update(app);
        SdkState.await(() -> agreement.equals(BaseInfo.argeement_url));
        assertEquals(1, BaseService.getDOMAIN_IMAGES().size());
    }

    @Test
    public void theUpdateReplyIsKeptInsideTheAppWhateverTheStorage() {
        // Target SDK 28, granted storage permissions and mounted storage give external storage
        // every chance to be used, so a missing "buer" directory shows the reply stays in app
        // storage.
        app.getApplicationInfo().targetSdkVersion = 28;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DomainUpdater.update(app);
        SdkState.await(() -> savedDomains() != null);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "buer").exists());

        // Unmounting external storage must not stop the saved reply from being read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertNotNull(savedDomains());
    }

    @Test
    public void initReportsSuccessToTheGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCallback callback = new GameCallback();
        BeApi.getInstance().initSDK(game, null, callback);
        // The callback records results as "event:code" strings; a successful init is "init:1".
        SdkState.await(() -> callback.has("init:1"));
    }

    @Test
    public void loginAndPayBeforeInitAreRefused() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts earlier pay requests so the last assertion shows the refused pay never reached
        // the backend.
        int before = TestGame.backend().received("pay").size();
        BeApi.getInstance().login(game);
        assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());
        // Reset so the second assertion cannot pass on the toast left by the refused login.
        ShadowToast.reset();
        BeApi.getInstance().pay(game, new PayParams());
        assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestGame.backend().received("pay").size());
    }

    @Test
    public void idsComeFromTheMetaDataAndUidIsNullBeforeLogin() {
        assertEquals(String.valueOf(TestGame.GAME_ID), BeApi.getAppId());
        assertEquals("1", BeApi.getChannel());
        assertNull(BeApi.getInstance().getUid());
    }

    @Test
    public void lifecycleReachesARegisteredCallback() {
        final List<String> calls = new ArrayList<>();
        // The adapter lets the test override only the two callbacks it checks; the list keeps the
        // order they fire in.
        BeSdk.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause(Activity activity) {
                calls.add("pause");
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                calls.add("save");
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BeApi.getInstance().onPause(game);
        BeApi.getInstance().onSaveInstanceState(new Bundle());
        // Both calls must reach the callback synchronously and in the order they were made.
        assertEquals("[pause, save]", calls.toString());
    }
}
