/*
 * Dialog that holds the phone-code login panel opened from the chooser. initView registers on
 * EventBus, makes back cancel the login and adds the panel. onStart sizes the window to a square.
 * A LoginEvent with code 1 closes the dialog, and code 2 swaps in a fresh panel.
 */
package com.obmenia.sdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.login.LoginByPhoneNunView_tencent;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginMobileBaseDialog extends BaseDialogFragment implements View.OnClickListener{
    private LinearLayout controlLayout;
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Uses the shorter screen side so the square fits in either orientation. On a 1920 by
            // 1080 landscape screen, both sides become 1080 × 0.8 = 864.
            if (dm.widthPixels > dm.heightPixels) {//判断横竖屏，设置合适的宽高
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.8), (int) (dm.heightPixels * 0.8));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.8));
            }
       }
       // Taps outside the window do not close it.
       getDialog().setCanceledOnTouchOutside(false);//设置点击外侧不能消失
    }

    @Override
    public void onClick(View v) {

    }

    private void showPhoneLogin() {
        // The panel receives this dialog along with the context.
        LoginByPhoneNunView_tencent loginByPhoneNunView = new LoginByPhoneNunView_tencent(mContext,this);
        controlLayout.addView(loginByPhoneNunView, createLayoutParams());
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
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
        } else if (loginEvent.getCode() == 2) {
            // Code 2 drops the current panel and adds a new one, so anything typed into the old
            // panel is gone.
            controlLayout.removeAllViews();
            LoginByPhoneNunView_tencent loginView = new LoginByPhoneNunView_tencent(mContext,this);
            controlLayout.addView(loginView, createLayoutParams());
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_login_mobile";
    }

    @Override
    public void initView(View view) {
        // Registration comes before the panel is added so the panel's events arrive.
        EventBus.getDefault().register(this);
        // Back closes the dialog as a cancelled login, as LoginDialog does.
        LoginResultHandler.cancelOnBack(this);
        controlLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        showPhoneLogin();
    }

}
