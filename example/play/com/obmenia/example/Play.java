package com.obmenia.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.BeApplication;
import com.obmenia.backend.Backend;
import com.obmenia.backend.UpdateApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the example game under Robolectric, the Android host here, against the backend stand-in
 * on port 8808 (the example's be_developer_config.properties), which it starts unless one is
 * already listening. The game prints the SDK's results; each step leaves a PNG of the screen in
 * target/example.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Relative to the working directory; play() creates it before the first screenshot.
     */
    private static final File OUT = new File("target/example");
    /** The stand-in this run started; null when one was already listening. */
    private static Backend backend;

    /** Before the game's app starts, so that its first request (do=update) reaches the stand-in. */
    @BeforeClass
    public static void startBackend() {
        try {
            new Socket("127.0.0.1", 8808).close();
        } catch (Exception notListening) {
            backend = new Backend();
            backend.start(8808);
            // the update reply switches the heartbeat on, a beat a minute
            backend.core.heartTime = 60;
            // These are set after start, on the shared core the update reply is built from, before
            // the first activity is created in play().
            backend.core.useHeart = 1;
            System.out.println("[example] backend stand-in started on 8808");
        }
    }

    @Test
    public void play() throws Exception {
        OUT.mkdirs();
        // setup() runs create, start and resume, so initSDK and the first update request happen
        // here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle(1500);
        screenshot(game, "1-start.png");

        tap(game, "登录");
        settle(1500);
        screenshot(game, "2-login.png");

        // This label belongs to the SDK's login dialog, not the game, and the tap that follows is
        // its register button.
        tap(game, "账号注册");
        settle(1500);
        screenshot(game, "3-register.png");
        tap(game, "注册");
        settle(1500);
        screenshot(game, "4-registered.png");

        tap(game, "提交角色");
        if (backend != null) {
            backend.pay.notice = "首充双倍返利";
            backend.gift.add("1001", "新手礼包", "金币x1000、体力x50", "在游戏设置中输入礼包码兑换", "2030-12-31", 100);
            backend.gift.add("1001", "至尊礼包", "钻石x100", "在游戏设置中输入礼包码兑换", "2030-12-31", 0);
        }
        tap(game, "支付");
        settle(1500);
        screenshot(game, "4b-pay.png");
        System.out.println("[example] tap ×");
        // The pay dialog's close control is found by its resource id through RUtils, within the
        // fragment tagged "payDialog".
        game.getFragmentManager().findFragmentByTag("payDialog").getView()
                .findViewById(RUtils.addRInfo("id", "buer_iv_close_dia")).performClick();
        settle(500);
        tap(game, "登出");
        settle(1000);
        // Nothing of the SDK is on top after logout, so this tap reaches the game's login button.
        // The login dialog then opens with a button of the same label, and the next tap finds that
        // one because tap searches the topmost window first.
        tap(game, "登录");
        settle(1500);
        screenshot(game, "5-account-login.png");

        tap(game, "登录");
        settle(1500);
        screenshot(game, "5a-float-button.png");
        if (backend != null) {
            System.out.println("[example] a minute passes: the heartbeat");
            // This moves the main looper's clock ahead a minute, so work posted with the 60-second
            // heartTime delay becomes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            settle(1000);
            screenshot(game, "5a-heartbeat.png");
            tap(game, "稍后认证");
        }
        // The label holds a line break, and contentEquals compares the whole text, so the "\n"
        // must match exactly.
        tap(game, "用户\n中心");
        screenshot(game, "5b-user-centre.png");
        tap(game, "礼包");
        settle(1000);
        screenshot(game, "5b1-gift-bag.png");
        tap(game, "领取");
        settle(1000);
        screenshot(game, "5b2-gift-code.png");
        tap(game, "复制");
        tap(game, "存号箱");
        settle(1000);
        screenshot(game, "5b3-my-codes.png");
        // The gift bag is closed by its close id, as the pay dialog was, before the account tab is
        // tapped.
        game.getFragmentManager().findFragmentByTag("giftBagDialog").getView()
                .findViewById(RUtils.addRInfo("id", "buer_iv_close_dia")).performClick();
        tap(game, "账号");
        settle(1000);
        screenshot(game, "5c-account-centre.png");
        tap(game, "实名认证");
        screenshot(game, "5d-real-name.png");

        if (backend != null) {
            // the backend offers an update to this version of the game, which starts again
            backend.update.offer("1001", "1", UpdateApi.OPTIONAL, UpdateApi.IN_APP, "新版本修复了若干问题，请更新后继续游戏。");
            // A second activity runs initSDK again, and its update check now finds the offer made
            // above.
            GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
            settle(1500);
            screenshot(again, "6-update.png");
            System.out.println("[example] tap 立即更新");
            again.getFragmentManager().findFragmentByTag("versionUpdateDialog").getView()
                    .findViewById(RUtils.addRInfo("id", "buer_tv_confirm")).performClick();
            settle(500);
            screenshot(again, "7-download.png");
        }
    }

    /** Lets replies arrive and the main thread handle them. */
    private static void settle(long millis) throws InterruptedException {
        // For example, 1500 ms gives about 75 rounds of idle and sleep. The sleep lets replies
        // from background threads be posted, and idle runs them on the main thread.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps what shows the label, in the topmost window that has it: the SDK's dialogs, then the game. */
    private static void tap(Activity activity, String label) throws Exception {
        List<View> roots = windows();
        TextView button = null;
        // windows() lists the bottom window first, so this walks from the last index down and
        // stops at the first window holding the label.
        for (int i = roots.size() - 1; i >= 0 && button == null; i--) {
            button = find(roots.get(i), label);
        }
        System.out.println("[example] tap " + label);
        // If no window holds the label, button is still null here.
        button.performClick();
        // Runs the work the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String label) {
        // isShown skips hidden views with the same label. contentEquals compares any CharSequence
        // text, including styled text, by its characters.
        if (view instanceof TextView && view.isShown() && label.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root view of every window on screen, bottom first. */
    private static List<View> windows() throws Exception {
        // WindowManagerGlobal is reached by reflection. Its private mViews list holds one root
        // view per window added, in the order they were added.
        Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
        Object global = globalClass.getMethod("getInstance").invoke(null);
        Field viewsField = globalClass.getDeclaredField("mViews");
        viewsField.setAccessible(true);
        // A copy is returned, so windows added or removed while the caller iterates do not change
        // the list in hand.
        return new ArrayList<>((List<View>) viewsField.get(global));
    }

    /** Draws every window on screen, the game's and the SDK's dialogs over it, into one PNG. */
    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            // Windows not yet laid out have a zero size and are not drawn.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            if (root != decor) {
                // A dialog window first dims everything beneath it with black at alpha 0x66, about
                // 40% opacity, then is centred. For example, on a 1080x1920 decor an 800x600
                // dialog is drawn at (140, 660).
                canvas.drawColor(0x66000000);
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(OUT, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[example] screen saved to " + file.getPath());
    }
}
