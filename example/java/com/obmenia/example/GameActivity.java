/*
 * A bare example game that drives the SDK by hand. It builds a vertical screen with a status line
 * and five buttons, and each button calls one BeApi method with this activity. It starts the SDK
 * with a callback whose methods all funnel into show, which prints the result and puts it in the
 * status line. Every activity lifecycle step and system result is passed on to BeApi after the
 * super call, so the SDK sees the same sequence the game does.
 */
package com.obmenia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

/**
 * The example game: it starts the SDK, forwards its lifecycle, and has one button for each SDK
 * call a game makes. Every result the SDK sends back is printed.
 */
public class GameActivity extends Activity {
    /**
     * Holds only the most recent result, since show overwrites its text each time.
     */
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("示例游戏");
        layout.addView(status);
        // Play finds these buttons by their exact label text, so renaming a label means changing
        // the matching tap in Play.
        addButton(layout, "登录", v -> BeApi.getInstance().login(this));
        // role() runs on every tap, so each submission carries a fresh creation time.
        addButton(layout, "提交角色", v -> BeApi.getInstance().submitExtendData(this, role()));
        addButton(layout, "支付", v -> BeApi.getInstance().pay(this, order()));
        addButton(layout, "登出", v -> BeApi.getInstance().logout(this));
        addButton(layout, "退出", v -> BeApi.getInstance().exit(this));
        setContentView(layout);

        // status is already assigned above. On the SDK's own channel, LoginManager.initSdk reports
        // its init result from inside this call, and show must then find status set.
        BeApi.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onInitResult(int status, String msg) {
                show("onInitResult " + status + " " + msg);
            }

            @Override
            public void onLoginResult(int status, String msg, SDKUser user) {
                show("onLoginResult " + status + " " + msg + " " + user);
            }

            @Override
            public void onLogoutResult(int status, String msg) {
                show("onLogoutResult " + status + " " + msg);
            }

            @Override
            public void onPayResult(int status, String msg, PayParams payParams) {
                // Only the code and message are shown; the returned order is ignored here.
                show("onPayResult " + status + " " + msg);
            }

            @Override
            public void onExitResult(boolean exit) {
                show("onExitResult " + exit);
            }

            @Override
            public void onExtension(ExtensionBean extension) {
                show("onExtension");
            }
        });
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * Writes to standard output with a "[game] " prefix, where a Play run prints it, and replaces
     * the status text.
     */
    private void show(String line) {
        System.out.println("[game] " + line);
        status.setText(line);
    }

    private UserExtraData role() {
        UserExtraData data = new UserExtraData();
        data.setDataType(UserExtraData.TYPE_ENTER_GAME);
        data.setServerID("1");
        data.setServerName("一区");
        data.setRoleID("900001");
        data.setRoleName("勇者");
        data.setRoleLevel("10");
        // The time is in whole seconds, truncated by integer division; for example, 5999 ms
        // becomes 5.
        data.setRoleCreateTime(System.currentTimeMillis() / 1000);
        return data;
    }

    private PayParams order() {
        PayParams params = new PayParams();
        // The current millisecond makes the order id; two taps in the same millisecond would give
        // the same id. LoginManager.pay sends it as order_id.
        params.setOrderID("game-" + System.currentTimeMillis());
        // The price is stored as a float, so LoginManager.pay sends 6 as the text "6.0".
        params.setPrice(6);
        params.setProductId("gem60");
        params.setProductName("60钻石");
        params.setProductDesc("60钻石");
        params.setBuyNum(1);
        params.setServerId("1");
        params.setServerName("一区");
        params.setRoleId("900001");
        params.setRoleName("勇者");
        return params;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and only then tells the SDK, so the SDK acts
        // on an activity already in that state.
        BeApi.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BeApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeApi.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BeApi.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BeApi.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BeApi.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes on only the intent, as the SDK's onNewIntent takes no activity.
        BeApi.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests the SDK started come back through here; without this forwarding its
        // screens would never get them.
        BeApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BeApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so the SDK writes into the same bundle the platform saves.
        BeApi.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BeApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BeApi.getInstance().onWindowFocusChanged(hasFocus);
    }
}
