/*
 * Robolectric tests of the gift bag reached from the float button's user centre, and of the gift
 * notification. Before each test, four gifts are seeded for two app ids and the "gifter" account
 * logs in. The open, rows and tapRow helpers wait on SdkState.await until the list or dialog is
 * ready. buttons turns a list into one comparable line. The tests then check the listed states,
 * claiming, copying a code, the detail dialog, restoring dialogs on recreation, and the
 * notification's tap.
 */
package com.obmenia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.backend.GiftApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift bag from the user centre, and the gift notification, after a login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp") // a screen on which the gift bag shows all three rows
public class GiftTest extends Player {
    /**
     * Dialog names passed to the shared view, text, click and gone helpers.
     */
    private static final String BAG = "giftBagDialog", CODE = "getGiftCodeDialog", DETAIL = "giftContentDialog";
    /**
     * Kept so tests can read the code the backend records for gifter and the count left after a
     * claim.
     */
    private GiftApi.Gift starter;

    @Before
    public void theGifterLogsIn() {
        String appid = String.valueOf(TestGame.GAME_ID);
        // Ten left, so one claim leaves 9, as checked in the claim test.
        starter = backend.gift.add(appid, "新手礼包", "金币x100", "在游戏设置中兑换", "2030-12-31", 10);
        // None left, so its row shows "已领完" with the button disabled.
        backend.gift.add(appid, "至尊礼包", "钻石x50", "兑换", "2030-12-31", 0);
        // Giving gifter a code up front makes this row show as already claimed and puts SIGN123456
        // in the my-codes list.
        backend.gift.add(appid, "签到礼包", "体力x20", "兑换", "2030-06-30", 5).codes.put("gifter", "SIGN123456");
        // Belongs to another app id, so it must not appear, and the bag still has three rows.
        backend.gift.add("2002", "别的游戏礼包", "-", "-", "2030-12-31", 3);
        backend.users.create("gifter", "secret1");
        // Logs in only after seeding, so the gifts exist before the gift bag or notification asks
        // for them.
        logIn("gifter", "secret1");
    }

    /** The float button's user centre, then its gift bag; the gift list once it has n rows. */
    private ListView openGiftBag(int n) {
        floatButton().performClick();
        click("userCenterDialog", "buer_tv_user_gift");
        return rows("buer_lv_gift_bag", n);
    }

    private ListView rows(String list, int n) {
        ListView view = (ListView) view(BAG, list);
        // Waits until the list is on screen with exactly n rows, so callers can index rows 0 to
        // n-1 directly.
        SdkState.await(() -> view.isShown() && view.getChildCount() == n);
        return view;
    }

    /**
     * Builds "name:label" for each row, adding "(off)" when the button is disabled and separating
     * rows with spaces, for example "至尊礼包:已领完(off) 签到礼包:已领取(off)". trim drops the trailing space.
     */
    private static String buttons(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(RUtils.addRInfo("id", "buer_btn_getgift"));
            sb.append(text(list.getChildAt(i), "buer_tv_gift_name")).append(':').append(((TextView) button).getText())
                    .append(button.isEnabled() ? " " : "(off) ");
        }
        return sb.toString().trim();
    }

    private void tapRow(ListView list, int position) {
        // The position is passed both as the position and as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Waits on an always-true condition through SdkState.await before the caller reads the
        // dialog the tap opens.
        SdkState.await(() -> true);
    }

    @Test
    public void theGiftTabListsThisGamesGiftsAsTheBackendHasThem() {
        ListView list = openGiftBag(3);
        // Rows follow the order in which the gifts were added, with one label per state:
        // claimable, none left, already claimed.
        assertEquals("新手礼包:领取 至尊礼包:已领完(off) 签到礼包:已领取(off)", buttons(list));
        assertEquals("截止日期:2030-12-31", text(list.getChildAt(0), "buer_tv_gift_deadline"));
    }

    @Test
    public void claimingShowsTheBackendsCodeTheRowTurnsClaimedAndMyCodesListIt() {
        ListView list = openGiftBag(3);
        list.getChildAt(0).findViewById(RUtils.addRInfo("id", "buer_btn_getgift")).performClick();
        // The claim is asynchronous, so the test waits until the backend has stored a code for
        // gifter before reading the code dialog.
        SdkState.await(() -> starter.codes.containsKey("gifter"));
        assertEquals(starter.codes.get("gifter"), text(CODE, "buer_tv_giftcode"));
        // The row's label refreshes separately from the code dialog, so this waits for it too.
        SdkState.await(() -> buttons(list).startsWith("新手礼包:已领取(off)"));
        // 10 before the claim minus the one just claimed.
        assertEquals(9, starter.left);

        click(BAG, "buer_rb_select_case_number");
        // Two codes now: the newly claimed one listed first, then SIGN123456.
        ListView mine = rows("buer_lv_number_case", 2);
        assertEquals(starter.codes.get("gifter"), text(mine.getChildAt(0), "buer_tv_gift_code"));
        assertEquals("SIGN123456", text(mine.getChildAt(1), "buer_tv_gift_code"));
    }

    @Test
    public void aCodeIsCopiedToTheClipboard() {
        openGiftBag(3);
        click(BAG, "buer_rb_select_case_number");
        // Before any claim only SIGN123456 is listed, so the tab has one row.
        tapRow(rows("buer_lv_number_case", 1), 0);
        assertEquals("SIGN123456", text(CODE, "buer_tv_giftcode"));
        click(CODE, "buer_getgiftcode_copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SIGN123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        // The code dialog closes after copying.
        gone(CODE);
    }

    @Test
    public void aGiftRowOpensItsDetails() {
        tapRow(openGiftBag(3), 0);
        assertEquals("新手礼包", text(DETAIL, "buer_tv_gift_name_detail"));
        // The remaining count is shown as text, here the seeded 10.
        assertEquals("10", text(DETAIL, "buer_tv_gift_surplus_detail"));
        assertEquals("2030-12-31", text(DETAIL, "buer_tv_gift_deadline_detail"));
        assertEquals("金币x100", text(DETAIL, "buer_tv_gift_content_detail"));
        assertEquals("在游戏设置中兑换", text(DETAIL, "buer_tv_gift_getgift_detail"));
        click(DETAIL, "buer_iv_close_dia");
        gone(DETAIL);
    }

    @Test
    public void bothGiftDialogsComeBackOnARecreatedActivity() {
        ListView list = openGiftBag(3);
        // Row 2 is 签到礼包, so its detail dialog opens; the code dialog is then opened on top from
        // the my-codes tab.
        tapRow(list, 2);
        click(BAG, "buer_rb_select_case_number");
        tapRow(rows("buer_lv_number_case", 1), 0);
        // Makes sure the code dialog exists before the activity is recreated.
        view(CODE, "buer_tv_giftcode");
        // After recreation both dialogs must come back with their contents.
        activity = controller.recreate().get();
        assertEquals("签到礼包", text(DETAIL, "buer_tv_gift_name_detail"));
        assertEquals("SIGN123456", text(CODE, "buer_tv_giftcode"));
    }

    @Test
    public void theGiftNotificationShowsForAClaimableGiftAndItsTapOpensTheGiftBag() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The login posts notification id 1 because gifter has a claimable gift, which may take a
        // moment.
        SdkState.await(() -> shadowOf(manager).getNotification(1) != null);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("您的账号中有可领取的礼包", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap's PendingIntent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The gift bag must not be open until the notification is tapped.
        assertNull(dialog(BAG));
        notification.contentIntent.send();
        rows("buer_lv_gift_bag", 3);
        // Tapping leaves no notifications behind.
        assertEquals(0, shadowOf(manager).size());
    }
}
