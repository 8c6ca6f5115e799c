/*
 * Puts the SDK's process-wide state back to how a first start finds it. reset nulls the non-final
 * object statics of the listed singleton classes, sets a few named flags and the BaseInfo globals
 * back, and drops the default EventBus; renewOauthLogin rebuilds one singleton that must be
 * created afresh; pointAt sends every domain kind to one URL. await is the wait every test uses:
 * it polls a condition while draining the main looper and fails after ten seconds. reset runs
 * before the start it prepares, as PayTest calls it before startGame.
 */
package com.obmenia;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one class loader for many tests, so the SDK's singletons and statics outlive
 * a test; each test's app start clears them, as a new process would.
 */
public final class SdkState {
    /**
     * Classes whose statics reset clears; a name missing from the classpath is skipped.
     */
    private static final String[] SINGLETONS = {
            "com.obmenia.BeSdk", "com.obmenia.connect.LoginManager", "com.obmenia.sdk.ControlCenter",
            "com.obmenia.logreport.LogReporter", "com.obmenia.sdk.floatView.FloatViewManager",
            "com.obmenia.plugin.UserPlugin", "com.obmenia.plugin.PayPlugin", "com.obmenia.SdkEnvironment",
            "com.obmenia.sdk.LoginController", "com.obmenia.third.Tsdk", "cn.uc.gamesdk.UCGameSdk",
            "com.obmenia.sdk.versionupdates.VersionUpdateManager",
            "com.obmenia.sdk.versionupdates.DownloadTaskManager", "com.u2020.usdk.oauth.OauthApi",
    };

    private SdkState() {
    }

    static void reset() {
        for (String name : SINGLETONS) {
            try {
                // A class not found is skipped by the empty catch; any other reflection failure
                // aborts the test.
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    // Only non-final, non-primitive statics are nulled, since finals cannot be set
                    // this way and primitives cannot hold null; boolean flags are set by name
                    // further down.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Class<?> loginManager = Class.forName("com.obmenia.connect.LoginManager");
            // These boolean statics escape the loop above, so the login, pay-in-progress and
            // gift-notified flags are set false here.
            loginManager.getField("initSuccess").setBoolean(null, false);
            loginManager.getField("payInProgress").setBoolean(null, false);
            Class.forName("com.obmenia.sdk.service.GiftNotifyThread").getField("giftNotified").setBoolean(null, false);
            // the real-name dialogs remember in a static that one is showing
            for (String[] flag : new String[][]{{"AuthenticationDialog", "showing"}, {"AuthenticationNoticeDialog", "isShowing"}}) {
                Field showing = Class.forName("com.obmenia.sdk.dialog." + flag[0]).getDeclaredField(flag[1]);
                showing.setAccessible(true);
                showing.setBoolean(null, false);
            }
            Field channelState = Class.forName("com.obmenia.third.BaseTUserPay").getField("state");
            // The channel state goes back to its enum's first constant, whatever type the field
            // declares.
            channelState.set(null, channelState.getType().getEnumConstants()[0]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            // a new process has a new default EventBus, without the subscribers of dialogs left open
            Field bus = Class.forName("de.greenrobot.event.EventBus").getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // BaseInfo's globals are reset by hand, with isShowFloatView true and orientation
        // unspecified rather than null.
        BaseInfo.gAppId = null;
        BaseInfo.gAppKey = null;
        BaseInfo.gChannelId = null;
        BaseInfo.gDes = null;
        BaseInfo.gMSId = null;
        BaseInfo.gOAId = null;
        BaseInfo.tempPhpsessid = null;
        BaseInfo.argeement_url = null;
        BaseInfo.gSessionObj = null;
        BaseInfo.PayType = null;
        BaseInfo.isHaveAccountUpgrade = 0;
        BaseInfo.isShowFloatView = true;
        BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        com.obmenia.sdk.utils.ClickGuard.reset();
    }

    /** oauth.LoginManager reads the game's meta-data when it is made: made again at each start. */
    static void renewOauthLogin() {
        // The constructor is private, so it is opened up and the new instance stored in the static
        // instance field, replacing the one built at the last start.
        try {
            Class<?> type = Class.forName("com.obmenia.sdk.utils.oauth.LoginManager");
            Constructor<?> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, make.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every domain kind at the one backend, as BaseService would read it at a first start. */
    static void pointAt(String url) {
        // Each domain list keeps only url and each current domain is url, so failover has nowhere
        // else to go until a test adds a domain.
        for (List<String> list : new List[]{BaseService.getDOMAIN_FACES(), BaseService.getDOMAIN_POSTERS(),
                BaseService.getDOMAIN_ADNOTIFYS(), BaseService.getDOMAIN_BDLOGSS(), BaseService.getDOMAIN_IMAGES()}) {
            list.clear();
            list.add(url);
        }
        BaseService.COMMON_DOMAIN_FACE = url;
        BaseService.COMMON_DOMAIN_POSTER = url;
        BaseService.COMMON_DOMAIN_ADNOTIFY = url;
        BaseService.COMMON_DOMAIN_BDLOGS = url;
        BaseService.COMMON_DOMAIN_IMAGE = url;
    }

    /**
     * Runs the main looper until condition holds: replies come back on OkHttp's threads and are
     * handed to the main thread.
     */
    public static void await(Callable<Boolean> condition) {
        // The deadline is 10 s of wall time; each round idles the main looper and sleeps 10 ms so
        // OkHttp threads can finish and post back.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle after the condition holds runs whatever the last step posted, so the
            // caller sees the screen settled.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
