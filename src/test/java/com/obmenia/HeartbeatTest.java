package com.obmenia;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.backend.Backend;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heartbeat the update reply switches on (use_heart, every heart_time seconds), after a login
 * against the backend stand-in: its reply asks an account without a real name for one.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private static final String NOTICE = "authenticationNoticeDialog";
    private final Backend backend = TestGame.backend();
    private Activity activity;

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private TextView view(String tag, String id) {
        SdkState.await(() -> dialog(tag) != null && dialog(tag).getDialog() != null);
        return (TextView) dialog(tag).getDialog().findViewById(RUtils.addRInfo("id", id));
    }

    /** Lets the given minutes of game time pass, a minute at a time; returns the heartbeats sent. */
    private int minutes(int minutes) throws InterruptedException {
        for (int i = 0; i < minutes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(50);
        }
        SdkState.await(() -> true);
        return backend.received("heartbeat").size();
    }

    @Test
    public void aHeartbeatAsksForTheRealNameUntilUseHeart0StopsIt() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameCallback game = new GameCallback();
        BeApi.getInstance().initSDK(activity, null, game);
        SdkState.await(() -> game.has("init:1") && backend.received("update").size() == 1);
        backend.users.create("player1", "secret1");
        BeApi.getInstance().login(activity);
        if (view("loginDialog", "buer_tv_top_title").getText().toString().equals("手机登录")) {
            view("loginDialog", "buer_tv_registeraccount").performClick();
        }
        ((EditText) view("loginDialog", "buer_et_account_login_account")).setText("player1");
        ((EditText) view("loginDialog", "buer_et_account_login_password")).setText("secret1");
        view("loginDialog", "buer_btn_login_account").performClick();
        SdkState.await(() -> game.has("login:4"));

        backend.core.heartTime = 60;
        backend.core.useHeart = 1;
        DomainUpdater.update(activity);
        SdkState.await(() -> minutes(1) > 0 && dialog(NOTICE) != null);
        assertEquals("根据国家相关规定，游戏用户须完成实名认证，您的账号尚未实名，请尽快完成实名认证。",
                view(NOTICE, "buer_txt_authentication_content").getText().toString());
        view(NOTICE, "btn_wait_autonym").performClick();
        SdkState.await(() -> dialog(NOTICE) == null);

        backend.core.useHeart = 0;
        int beats = backend.received("heartbeat").size();
        SdkState.await(() -> minutes(1) > beats);
        assertEquals(beats + 1, minutes(10));
    }
}
