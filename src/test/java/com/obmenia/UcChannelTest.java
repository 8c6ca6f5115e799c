/*
 * Runs the SDK as a game on channel 25, where BeApi's calls pass through the plug-ins to the UC
 * SDK. Every test first inits the SDK and waits for "init:1". UC's login and exit answers come as
 * AlertDialogs, which the test clicks through answer. UCGameSdk.defaultSdk().received returns what
 * reached UC under each call name, and TestGame.backend().received returns the backend requests,
 * so each test checks both sides of a call. The callback keeps every result string in order, so
 * exact lists such as "[init:1]" also prove that nothing else was reported.
 */
package com.obmenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obmenia.backend.Backend;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.BeApi;
import com.obmenia.third.BaseTUserPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The game on the UC channel: BeApi's calls go through the plug-ins to Tsdk and the UC SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UcChannelTest.UcGame.class)
public class UcChannelTest {
    /**
     * Sets the channel ID and the supported control types before TestGame's start copies the
     * meta-data and resets it to defaults.
     */
    public static class UcGame extends TestGame {
        @Override
        public void attachBaseContext(Context base) {
            metaData.putInt("BUER_CHANNELID", 25);
            metaData.putString("BUER_CONTROL_TYPE", "login,logout,exit");
            super.attachBaseContext(base);
        }
    }

    private Activity game;
    private final GameCallback callback = new GameCallback();

    /**
     * Every test starts from an initialized SDK, so later result lists begin with "init:1".
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BeApi.getInstance().initSDK(game, null, callback);
        SdkState.await(() -> callback.has("init:1"));
    }

    private UCGameSdk uc() {
        return UCGameSdk.defaultSdk();
    }

    /**
     * Resetting after the click makes the next wait on getLatestAlertDialog wait for a new dialog
     * rather than this one.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowAlertDialog.reset();
    }

    /**
     * The positive button on UC's login dialog completes the login, and the SDK reports "login:4".
     */
    private void login() {
        BeApi.getInstance().login(game);
        SdkState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        SdkState.await(() -> callback.has("login:4"));
    }

    @Test
    public void initStartsUcWithTheGamesSettings() {
        // The init parameters are read back from UC's initSdk call.
        ParamInfo info = (ParamInfo) uc().received("initSdk").get("gameParams");
        assertEquals(654321, info.getGameId());
        assertEquals(UCOrientation.LANDSCAPE, info.getOrientation());
        assertEquals("[init:1]", callback.results.toString());
    }

    @Test
    public void aLoginAskedWhileUcIsStillStartingRunsOnceItHasStarted() throws Exception {
        // as at a new start, UC has not answered the init yet when the player asks to log in
        Field state = BaseTUserPay.class.getField("state");
        state.set(null, state.getType().getEnumConstants()[0]);
        BeApi.getInstance().initSDK(game, null, callback);
        BeApi.getInstance().login(game);
        SdkState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        SdkState.await(() -> callback.has("login:4"));
        assertEquals("[init:1, init:1, login:4]", callback.results.toString());
    }

    @Test
    public void ucLoginGivesTheGameTheUserTheBackendMadeAndACancelFails() throws Exception {
        login();
        Backend.Request ext = TestGame.backend().received("extLogin").get(0);
        // The extension is URL-encoded JSON; its sid, prefixed "uc", is the account ID that must
        // come back in the user's extension, and the user ID must match the account the backend
        // made.
        String sid = new JSONObject(java.net.URLDecoder.decode(ext.get("extension"), "UTF-8")).getString("sid");
        assertTrue(sid.startsWith("uc"));
        assertEquals(TestGame.backend().users.find(callback.user.getUsername()).uid, callback.user.getUserID());
        assertEquals(sid, new JSONObject(callback.user.getExtension()).getJSONObject("data").getString("accountId"));

        // A login refused in UC's dialog reports "login:5" and sends no second extLogin request.
        BeApi.getInstance().login(game);
        SdkState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        SdkState.await(() -> callback.has("login:5"));
        assertEquals(1, TestGame.backend().received("extLogin").size());
    }

    @Test
    public void roleDataOfTypes2To4ReachesUcAndAWordLevelIsOnlyLogged() {
        login();
        UserExtraData role = new UserExtraData();
        // For a level-up, the level string "12" reaches UC as the int 12, the server ID as zoneId
        // and the creation time unchanged.
        role.setDataType(UserExtraData.TYPE_LEVEL_UP);
        role.setRoleID("900001");
        role.setRoleName("勇者");
        role.setRoleLevel("12");
        role.setRoleCreateTime(1700000000L);
        role.setServerID("7");
        role.setServerName("七区");
        BeApi.getInstance().submitExtendData(game, role);
        SDKParams sent = uc().received("submitRoleData");
        assertEquals(12, sent.get("roleLevel"));
        assertEquals("7", sent.get("zoneId"));
        assertEquals(1700000000L, sent.get("roleCTime"));

        // Neither a non-numeric level nor the exit-game type replaces UC's recorded parameters;
        // assertSame shows it still holds the first object.
        role.setRoleLevel("max");
        BeApi.getInstance().submitExtendData(game, role);
        role.setRoleLevel("13");
        role.setDataType(UserExtraData.TYPE_EXIT_GAME);
        BeApi.getInstance().submitExtendData(game, role);
        assertSame(sent, uc().received("submitRoleData"));
    }

    @Test
    public void payTakesTheBackendsSignToUcPay() throws Exception {
        login();
        PayParams order = new PayParams();
        order.setOrderID("game-42");
        order.setPrice(6);
        order.setExtension("role=900001");
        BeApi.getInstance().pay(game, order);
        SdkState.await(() -> uc().received("pay") != null);

        SDKParams pay = uc().received("pay");
        String accountId = new JSONObject(callback.user.getExtension()).getJSONObject("data").getString("accountId");
        // The notify URL is the backend's path for channel 25; the sign must equal the backend's
        // paySign over account ID, amount, extension, order ID and that URL, and the game gets no
        // pay result yet.
        String notifyUrl = TestGame.backend().url() + "/channel/notify/25";
        assertEquals("6", pay.get("amount"));
        assertEquals("game-42", pay.get("cpOrderId"));
        assertEquals(accountId, pay.get("accountId"));
        assertEquals(notifyUrl, pay.get("notifyUrl"));
        assertEquals(TestGame.backend().channel.paySign(accountId, "6", "role=900001", "game-42", notifyUrl), pay.get("sign"));
        assertFalse(callback.results.toString().contains("pay:"));
    }

    @Test
    public void logoutAndExitReachTheGame() {
        login();
        BeApi.getInstance().logout(game);
        SdkState.await(() -> callback.has("logout:8"));

        // Declining UC's exit dialog reports "exit:false" and leaves the activity running.
        BeApi.getInstance().exit(game);
        answer(DialogInterface.BUTTON_NEGATIVE);
        SdkState.await(() -> callback.has("exit:false"));
        assertFalse(game.isFinishing());

        final int[] exitStatus = {-1};
        // checkPermission is left empty so everything else still runs; checkExit records the
        // status and throws, so System.exit cannot stop the JVM running the tests, and the finally
        // block removes the manager even if the wait fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("the test keeps the JVM");
            }
        });
        try {
            BeApi.getInstance().exit(game);
            answer(DialogInterface.BUTTON_POSITIVE);
            SdkState.await(() -> callback.has("exit:true"));
        } finally {
            System.setSecurityManager(null);
        }
        // Confirming the exit finishes the activity and asks for exit status 0.
        assertTrue(game.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void afterTheGameIsDestroyedUcEventsNoLongerReachIt() throws Exception {
        // After onDestroy, a confirmed UC login must reach neither the backend nor the callback;
        // the waits and the 300 ms sleep give queued work time to run before the checks.
        BeApi.getInstance().onDestroy(game);
        BeApi.getInstance().login(game);
        answer(DialogInterface.BUTTON_POSITIVE);
        SdkState.await(() -> true);
        Thread.sleep(300);
        SdkState.await(() -> true);
        assertEquals(0, TestGame.backend().received("extLogin").size());
        assertEquals("[init:1]", callback.results.toString());
    }

    @Test
    public void userPluginSupportsTheGamesControlTypes() {
        // Follows BUER_CONTROL_TYPE: "logout" is in the list and "pay" is not.
        assertTrue(UserPlugin.getInstance().isSupported("logout"));
        assertFalse(UserPlugin.getInstance().isSupported("pay"));
    }
}
