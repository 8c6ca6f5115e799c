package com.obmenia;

import android.os.Looper;

import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.model.AuthenMsg;
import com.obmenia.sdk.model.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heartbeat the update reply switches on (use_heart, every heart_time seconds), after a login
 * against the backend stand-in: its reply asks an account without a real name for one.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends Player {
    private static final String NOTICE = "authenticationNoticeDialog";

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
        SdkState.await(() -> backend.received("update").size() == 1);
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");

        backend.core.heartTime = 60;
        backend.core.useHeart = 1;
        DomainUpdater.update(activity);
        SdkState.await(() -> minutes(1) > 0 && dialog(NOTICE) != null);
        assertEquals("根据国家相关规定，游戏用户须完成实名认证，您的账号尚未实名，请尽快完成实名认证。",
                text(NOTICE, "buer_txt_authentication_content"));
        click(NOTICE, "btn_wait_autonym");
        gone(NOTICE);

        backend.core.useHeart = 0;
        int beats = backend.received("heartbeat").size();
        SdkState.await(() -> minutes(1) > beats);
        assertEquals(beats + 1, minutes(10));
    }

    /** A notice that should pop up but names no button shows nothing; its use_heart 0 still counts. */
    @Test
    public void aNoticeWithoutButtonsShowsNothing() {
        BaseData reply = new BaseData();
        reply.setRet(1);
        AuthenticationNoticeDialog.openFCM(activity, reply, new AuthenMsg() {
            public int getIs_sm_pop() {
                return 1;
            }

            public String getSm_message() {
                return "请实名";
            }

            public List<String> getSm_buttons() {
                return null;
            }
        });
        assertFalse(AuthenticationNoticeDialog.openFCM(activity,
                "{\"ret\":1,\"info\":{\"use_heart\":0,\"is_sm_pop\":1,\"sm_message\":\"请实名\"}}"));
        assertNull(dialog(NOTICE));
    }
}
