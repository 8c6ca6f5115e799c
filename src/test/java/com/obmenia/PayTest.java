/*
 * Drives the pay dialog opened by BeApi.pay through each path a player can take: the order,
 * discount and notice display, web payment with its follow-up order queries, the zfbpay path with
 * and without its app, cancelling, server failures, an unpaid order picked up again after a
 * restart, and the monthly recharge records. Before each test payer1 is created and logged in and
 * game.results is cleared, so asserts on results see only that test's callbacks. Helpers build a
 * fixed order priced 6, install packages the dialog looks for, and count Payquery requests per
 * order id. settle moves the looper's clock forward as well as idling, for steps that wait on
 * delayed work.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying on the SDK's own channel, from BeApi.pay after a login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Player {
    /**
     * Fragment tag of the pay dialog, passed to the view, text and click helpers.
     */
    private static final String PAY = "payDialog";

    @Before
    public void thePayerLogsIn() {
        // The account is made on the backend, then logged in through the login dialog; clearing
        // results afterwards keeps the login callback out of the pay asserts.
        backend.users.create("payer1", "secret1");
        logIn("payer1", "secret1");
        game.results.clear();
    }

    /** A pay type's button, tapped a while after the last tap: the dialog drops taps 300 ms apart. */
    private void payWith(String id) throws InterruptedException {
        // Sleeping 300 ms first lets a second tap on the dialog in the same test land outside its
        // tap filter.
        Thread.sleep(300);
        click(PAY, id);
    }

    /** Runs the main looper, and the clock, until condition holds. */
    private static void settle(Callable<Boolean> condition) {
        // Unlike a plain await, each poll advances the main looper's clock 100 ms, so posts
        // delayed in time, like the later order query, come due.
        SdkState.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static PayParams order(String id) {
        // A fixed order priced 6 for role 900001 on server 1; with a discount of 90 the dialog
        // shows 6 × 0.9 = 5.4.
        PayParams order = new PayParams();
        order.setOrderID(id);
        order.setPrice(6);
        order.setProductName("60钻石");
        order.setProductDesc("60颗钻石");
        order.setServerId("1");
        order.setServerName("一区");
        order.setRoleId("900001");
        order.setRoleName("勇者");
        return order;
    }

    private void pay(String orderId) {
        BeApi.getInstance().pay(activity, order(orderId));
        // Waiting for the price view means the pay dialog is up before the test goes on.
        view(PAY, "buer_tv_price");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A package with only its name set is enough for the dialog's check that the app exists.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private int queries(String orderId) {
        // Counts the Payquery requests whose oi parameter is this order id.
        return (int) backend.received("Payquery").stream().filter(r -> orderId.equals(r.get("oi"))).count();
    }

    /** WeChat's web payment: the page opens, and back in the dialog the order is queried. */
    private WebView payOnThePage(String orderId) throws InterruptedException {
        install("com.tencent.mm");
        pay(orderId);
        payWith("buer_ll_wxpay");
        // The tap starts an activity for result; it must be WebReActivity, and the page is then
        // built from that same intent.
        SdkState.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebReActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebReActivity.class, intent).setup().get();
        // The WebView is the second child of the first view in the page's content, the layout
        // WebReActivity builds.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Handing RESULT_CANCELED back to the game's activity returns control to the pay dialog,
        // which then queries the order.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return web;
    }

    @Test
    public void theDialogShowsTheOrderTheDiscountAndTheNotice() {
        backend.pay.notice = "首充双倍";
        // A discount of 90 shows as the discount label and 6 × 0.9 = 5.4 as the price; the notice
        // comes from the backend later, hence the await below.
        backend.pay.discount = 90;
        pay("n-1");
        assertEquals("【一区】- ", text(PAY, "buer_tv_service_name"));
        assertEquals("勇者", text(PAY, "buer_tv_game_name"));
        assertEquals("60颗钻石", text(PAY, "buer_tv_game_hint"));
        assertEquals("9折优惠", text(PAY, "buer_tv_price_discount"));
        assertEquals("折后金额：5.4元", text(PAY, "buer_tv_price"));
        SdkState.await(() -> text(PAY, "buer_tv_notify").equals("首充双倍"));
        assertEquals(View.VISIBLE, view(PAY, "buer_ll_notify").getVisibility());
        // Only showing the dialog sends no callback to the game.
        assertEquals("[]", game.results.toString());
    }

    @Test
    public void webPaymentIsQueriedAfterThePageThenByTheWorkerAndAPaidOrderSucceeds() throws Exception {
        WebView web = payOnThePage("w-1");
        // The page loads the backend's h5 pay URL with the order id as oi, and sends the backend
        // as Referer.
        assertEquals(backend.url() + "/pay/h5?oi=w-1", shadowOf(web).getLastLoadedUrl());
        assertEquals(backend.url(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Unpaid, the query after the page reports 11 and closes the dialog; settling further lets
        // the later query run, making two for w-1.
        settle(() -> game.has("pay:11"));
        assertEquals(1, queries("w-1"));
        assertNull(dialog(PAY));
        settle(() -> queries("w-1") == 2);

        payOnThePage("w-2");
        // Once w-2 is paid on the backend, its query reports 10 with a toast and hands the order
        // back through payParams.
        backend.pay.markPaid("w-2");
        settle(() -> game.has("pay:10"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("w-2", game.payParams.getOrderID());
        assertNull(dialog(PAY));
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndWithoutTheAppOnlyAToastShows() throws Exception {
        pay("a-1");
        // Without the app the tap only shows a toast; no ali_switch request reaches the backend.
        payWith("buer_ll_zfbpay");
        assertEquals("请您安装支付宝,或允许读取应用列表权限", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received("ali_switch").isEmpty());

        // With the app installed, the order is made with op AliAppOfficial, queried once and,
        // still unpaid, reported as 11, the only result.
        install("com.eg.android.AlipayGphone");
        payWith("buer_ll_zfbpay");
        settle(() -> game.has("pay:11"));
        assertEquals("AliAppOfficial", backend.pay.orders.get("a-1").op);
        assertEquals(1, queries("a-1"));
        assertEquals("[pay:11]", game.results.toString());
    }

    @Test
    public void closingTheDialogOrTheBackKeyCancels() {
        pay("c-1");
        // No discount is set in this test, so the full price 6.0 shows.
        assertEquals("金额：6.0元", text(PAY, "buer_tv_price"));
        click(PAY, "buer_iv_close_dia");
        // Closing reports 33 and removes the dialog; the back key below does the same, leaving two
        // 33 results.
        SdkState.await(() -> game.has("pay:33") && dialog(PAY) == null);

        pay("c-2");
        dialog(PAY).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gone(PAY);
        assertEquals("[pay:33, pay:33]", game.results.toString());
    }

    @Test
    public void aPayErrorOrNoAnswerFailsAndTheNextPayWorks() throws Exception {
        // With the backend's pay endpoint closed, pay reports 11; reopening it lets the next order
        // open its dialog as usual.
        backend.pay.closed = true;
        BeApi.getInstance().pay(activity, order("e-1"));
        SdkState.await(() -> game.has("pay:11"));
        backend.pay.closed = false;
        pay("e-2");
        click(PAY, "buer_iv_close_dia");

        // the do=pay request finds no server: the order's reply is handled after the server went away
        game.results.clear();
        BeApi.getInstance().pay(activity, order("e-3"));
        // Polls up to 500 × 10 ms = 5 s for the backend to have e-3, so the domain switch below
        // comes only after the request was sent.
        for (int i = 0; i < 500 && !backend.pay.orders.containsKey("e-3"); i++) {
            Thread.sleep(10);
        }
        BaseService.COMMON_DOMAIN_FACE = "http://127.0.0.1:1";
        SdkState.await(() -> game.has("pay:11"));
        // With the domain back, e-4's dialog opens and adds no callback, so results holds only
        // e-3's 11.
        BaseService.COMMON_DOMAIN_FACE = backend.url();
        pay("e-4");
        assertEquals("[pay:11]", game.results.toString());
    }

    @Test
    public void anOrderLeftUnpaidIsQueriedAgainAfterARestartAndClearedOncePaid() throws Exception {
        payOnThePage("r-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SdkState.await(() -> game.has("pay:11"));
        // The unpaid order is kept as JSON in buer_bucket.ini under the cache dir, carrying its
        // orderID.
        FileConfig bucket = new FileConfig.Builder().setDirPath(activity.getCacheDir().getPath())
                .setFileName("buer_bucket.ini").build();
        assertTrue(FileStorage.getInstance().readText(activity, bucket).contains("\"orderID\":\"r-1\""));

        backend.pay.markPaid("r-1");
        // Clearing the SDK statics and starting the game again plays a restart: the new start
        // queries r-1 a second time, logs pay_success for it now that it is paid, and then empties
        // the bucket, which readText shows as null.
        SdkState.reset();
        startGame();
        SdkState.await(() -> queries("r-1") == 2 && backend.core.logs("pay").size() == 1);
        assertEquals("pay_success r-1", backend.core.logs("pay").get(0).get("action") + " "
                + backend.core.logs("pay").get(0).get("order_id"));
        SdkState.await(() -> FileStorage.getInstance().readText(activity, bucket) == null);
    }

    @Test
    public void theRechargeRecordsListThePlayersPaidOrdersOfAMonth() {
        pay("p-1");
        click(PAY, "buer_iv_close_dia");
        pay("p-2");
        click(PAY, "buer_iv_close_dia");
        backend.pay.markPaid("p-1");
        // Two orders of 6, both marked paid, give a month total of 12 and rows of 6.00.
        backend.pay.markPaid("p-2");
        floatButton().performClick();
        click("userCenterDialog", "buer_tv_user_pay_record");
        ListView list = (ListView) view("payRecord", "buer_lv_pay_record");
        SdkState.await(() -> list.getChildCount() == 2);
        // The header shows the current year and month in the dialog's format.
        Date now = new Date(System.currentTimeMillis());
        assertEquals(new SimpleDateFormat("yyyy年M月", Locale.US).format(now), text("payRecord", "buer_pay_record_date"));
        assertEquals("累计充值￥12", text("payRecord", "buer_pay_record_money"));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("￥6.00", text(row, "buer_tv_pay_record_money"));

        // Choosing the earliest year and month 3 sends get_yb_list again with date year-3, its
        // second request; that month has no paid orders, so the list empties and the total reads
        // 0.
        click("payRecord", "buer_img_select");
        NumberPicker year = (NumberPicker) view("selectPayRecordDialog", "buer_np_year");
        NumberPicker month = (NumberPicker) view("selectPayRecordDialog", "buer_np_month");
        year.setValue(year.getMinValue());
        month.setValue(3);
        click("selectPayRecordDialog", "buer_btn_select_sure");
        SdkState.await(() -> list.getChildCount() == 0 && text("payRecord", "buer_pay_record_money").equals("累计充值￥0"));
        assertEquals(year.getMinValue() + "-3", backend.received("get_yb_list").get(1).get("date"));
    }
}
