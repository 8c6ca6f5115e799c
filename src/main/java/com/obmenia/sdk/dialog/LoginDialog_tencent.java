/*
 * Login chooser dialog built from image buttons. One button shows a saved-account login panel.
 * Another opens a separate phone-code dialog and closes this one. Two more start third-party
 * logins through LoginManager, with app ids read from metadata. initView registers on EventBus,
 * sets the back-key cancel, finds the views and calls checkAccounts, which shows account login if
 * a saved login exists and the quick-register panel otherwise. A LoginEvent with code 1 closes the
 * dialog.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView_tencent;
import com.obmenia.sdk.login.RegisterQuickView_tencent;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.oauth.LoginManager;
import de.greenrobot.event.EventBus;

public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout controlLayout;
    private ImageView oneKeyButton;//一键进入
    private ImageView verifyCodeButton;//验证码登录
    private ImageView registerButton; //账号注册
    private ImageView qqButton;
    private ImageView wxButton;
    private TextView versionView;
    /**
     * Holds the phone-code dialog opened from this chooser.
     */
    private LoginMobileBaseDialog loginMobileBaseDialog;

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);//设置点击外侧不能消失
    }

    @Override
    public void onClick(View v) {
        if (v == oneKeyButton) {
            showAccountLogin();
        } else if (v == verifyCodeButton) {
            // The phone-code dialog is shown before this one closes. dismissAllowingStateLoss
            // avoids the exception a plain dismiss throws once the activity has saved its state.
            loginMobileBaseDialog = new LoginMobileBaseDialog();
            loginMobileBaseDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();
        } else if (v == registerButton) {
            showRegister();
        } else if (v == qqButton){
            Log.i( "qq login");
            // The app id comes from metadata. This dialog closes straight after starting the
            // login, without waiting for a result.
            LoginManager.getInstance().loginWithQQ(CommonUtils.getStringFromMateData(mContext, "BUER_QQAPPID"));
            dismiss();
        } else if (v == wxButton){
            Log.i( "wx login");
            LoginManager.getInstance().loginWithWX(CommonUtils.getStringFromMateData(mContext, "BUER_WXAPPID"));
            dismiss();
        }
    }

    /**
     * 显示账号登录界面
     */
    public void showAccountLogin() {
        controlLayout.removeAllViews();//移除所有view
        // The panel receives this dialog along with the context.
        LoginByAccountView_tencent loginByAccountViewTencent = new LoginByAccountView_tencent(mContext,this);//加载本地保存的账号显示view
        controlLayout.addView(loginByAccountViewTencent, createLayoutParams());
    }

    /**
     * 判断账号列表是否有账号保存，是：显示登录界面，否则显示注册界面
     */
    private void checkAccounts(){
        Log.i( "login showview oncreat");
        // loadLoginInfos is called twice here; a null list and an empty list both count as having
        // no saved accounts.
        if (LoginInfoStore.loadLoginInfos(mContext)!=null&&LoginInfoStore.loadLoginInfos(mContext).size()>0) {
            showAccountLogin();
        } else {
            showRegister();
        }
    }

    /**
     * 显示注册界面
     */
    public void showRegister() {
        controlLayout.removeAllViews();
        RegisterQuickView_tencent registerQuickViewTencent = new RegisterQuickView_tencent(mContext,this);
        controlLayout.addView(registerQuickViewTencent, createLayoutParams());
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops LoginEvent delivery as soon as the dialog is closed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_login_child_tencent";
    }

    @Override
    public void initView(View view) {
        // Registration comes before any panel is added, so a LoginEvent posted from a panel
        // reaches this dialog.
        EventBus.getDefault().register(this);
        // Back closes the chooser as a cancelled login, as LoginDialog does.
        LoginResultHandler.cancelOnBack(this);
        versionView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        versionView.setText("v1.0.6");
        controlLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        oneKeyButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_onekeyenter"));
        verifyCodeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_verificationcode"));
        qqButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_qqlogin"));
        wxButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_img_wxlogin"));
        oneKeyButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        checkAccounts();
    }

    /**
     * Rounds dp times screen density to the nearest pixel. For example, 15 dp at density 1.5 gives
     * 22.5 + 0.5 = 23.0, cast to 23.
     */
    public int dpToPx(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
