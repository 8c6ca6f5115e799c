/*
 * Login dialog that swaps one of three child panels (account login, phone login, quick register)
 * into a container. initView registers on the default EventBus, makes the back key report a
 * cancelled login, finds the views and picks the first panel. The two text buttons then switch
 * panels, and their current labels decide the target. A LoginEvent with code 1 closes the dialog,
 * and code 2 rebuilds the phone login panel with a toast. onDestroyView clears the container and
 * unregisters.
 */
package com.obmenia.sdk.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.login.RegisterQuickView;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.List;

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener{
    private TextView versionView;
    private LinearLayout controlLayout;
    private TextView phoneLoginView;
    private TextView titleView;
    private TextView registerView;


    @Override
    public String getLayoutId() {
        return "buer_login_child";
    }


    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(false);//设置点击外侧不能消失
    }

    @Override
    public void onClick(View v) {
        // Clears the current panel before any branch runs. A click whose label matches no branch
        // therefore leaves the container empty.
        controlLayout.removeAllViews();
        // The labels work as state: each show method relabels both buttons, so the same button
        // leads to different panels. After showPhoneLogin, for example, this button reads account
        // register and the other reads already have account, which leads back to account login.
        if (v == phoneLoginView) {
            if (phoneLoginView.getText().equals("手机登录")) {
                showPhoneLogin();
            } else if (phoneLoginView.getText().equals("账号注册")) {
                showRegister();
            }
        } else if (v == registerView) {
            // Both login labels lead to account login and send the same report code.
            if (registerView.getText().equals("账号登录")) {
                LogReporter.getInstance().report("100");
                showAccountLogin();
            } else if (registerView.getText().equals("已有账号")) {
                LogReporter.getInstance().report("100");
                showAccountLogin();
            } else if (registerView.getText().equals("账号注册")) {
                showRegister();
            }
        }

    }

    /**
     * Sets the title to account login, this button to phone login and the other to account
     * register, then adds the account panel. The null checks let the layout lack any of these
     * labels.
     */
    private void showAccountLogin() {
        if (titleView != null)
            titleView.setText("账号登录");
        if (phoneLoginView != null)
            phoneLoginView.setText("手机登录");
        if (registerView != null)
            registerView.setText("账号注册");
        LoginByAccountView loginView = new LoginByAccountView(mContext);
        onInflateFinishReport(loginView, "30");
        controlLayout.addView(loginView, createLayoutParams());
    }


    private void showInitialView(){
        // Account login comes first when any saved login exists, when the BUER_IS_YYB_GUIDE flag
        // read by CommonUtils is true, or when Constants.BUER_ISUPDATA_ACCOUNT is set. Phone login
        // comes first only when none of these holds.
        boolean yybGuide = CommonUtils.getBooleanFromMateData(mContext, "BUER_IS_YYB_GUIDE");
        List<LoginInfo> loginInfos = LoginInfoStore.loadLoginInfos(mContext);
        if ((loginInfos != null && loginInfos.size() > 0) || yybGuide) {
            showAccountLogin();
        } else {
            if (Constants.BUER_ISUPDATA_ACCOUNT) {
                showAccountLogin();
            } else {
                //手机登陆界面
                showPhoneLogin();
            }
        }
    }

    private void showPhoneLogin() {
        if (titleView != null)
            titleView.setText("手机登录");
        if (phoneLoginView != null)
            phoneLoginView.setText("账号注册");
        if (registerView != null)
            registerView.setText("已有账号");
        LoginByPhoneNunView loginByPhoneNunView = new LoginByPhoneNunView(mContext);
        // Unlike the other two panels, this one sends its report directly instead of through
        // onInflateFinishReport.
        LogReporter.getInstance().report("70");
        controlLayout.addView(loginByPhoneNunView, createLayoutParams());
    }

    private void showRegister() {
        if (titleView != null)
            titleView.setText("账号注册");
        if (registerView != null)
            registerView.setText("账号登录");
        if (phoneLoginView != null)
            phoneLoginView.setText("手机登录");
        RegisterQuickView registerView = new RegisterQuickView(mContext);
        onInflateFinishReport(registerView, "20");
        controlLayout.addView(registerView, createLayoutParams());
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Every dismiss sends this report after closing, including one caused by a login event or
        // the back key.
        super.dismiss();
        LogReporter.getInstance().report("40");
    }

    /**
     * EventBus calls this on the main thread for each LoginEvent posted while this dialog is
     * registered.
     */
    public void onEventMainThread(LoginEvent loginEvent){
        if (loginEvent.getCode() == 1){
            dismiss();
        } else if (loginEvent.getCode() == 2){
            ToastUtils.toastShow(mContext,"请确认SIM卡能正常使用并且短信权限已经打开");
            // Code 2 replaces whichever panel is shown with a new phone login view, but leaves the
            // title and button labels as they were.
            controlLayout.removeAllViews();
            LoginByPhoneNunView loginView = new LoginByPhoneNunView(mContext);
            controlLayout.addView(loginView, createLayoutParams());
        }
    }

    @Override
    public void initView(View view) {
        // The check stops a second registration if initView runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports a login cancel with an empty SDKUser and closes the dialog.
                // Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
                    Log.i("onkeydown");
                    BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_CANCEL, "login cancel", new SDKUser(), true);
                    dismiss();
                    return true;
                }
                // Other keys keep their default handling.
                return false;
            }
        });
        controlLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        phoneLoginView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_phonelogin"));
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        registerView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_registeraccount"));
        versionView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        if(versionView != null)
            versionView.setText("v1.0.6");
        phoneLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        // Must run last because it uses controlLayout and the labels found above.
        showInitialView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing is wrapped so that an exception is only logged and the unregister below still
        // runs.
        try {
            if (controlLayout != null)
                controlLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LoginDialog onDestroyView:" + e.getMessage());
        }
        EventBus.getDefault().unregister(this);
    }
}
