/*
 * Collects a new account name, password and phone verification code, and sends them to the server
 * to upgrade the current account. The code button requests a code, and its countdown starts only
 * after the server accepts. The upgrade button validates the three fields in order and calls
 * upgradeAccount. On success the stored login for the old name is removed, the global upgrade
 * flags and session name are updated, and an AccountUpgradeEvent makes AccountDialog close and
 * prompt a fresh login.
 */
package com.obmenia.sdk.dialog;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

/**
 * Function:账号升级
 */

public class AccountUpgradeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleText;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;
    private Button upgradeButton;
    private CountDownTimerButton codeButton;
    private ImageView closeImage;
    private CheckBox hidePasswordCheck;

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_upgrade";
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleText.setText("账号升级");
        closeImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeImage.setOnClickListener(this);
        accountInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_account_input_account"));
        passwordInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_et_ungraccount_password"));
        codeInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        codeButton = (CountDownTimerButton) view.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        codeButton.setOnClickListener(this);
        upgradeButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);
        hidePasswordCheck = (CheckBox) view.findViewById(RUtils.addRInfo("id", "buer_cb_upgrade_hide_show"));
        hidePasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Checked shows the password as plain text and unchecked masks it. The selection
                // is then set to the text length so the cursor sits at the end after the swap.
                if (isCheck) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.length());
            }
        });

        if (!LoginManager.isOfficialChannel()){
        }
        // Not cancelable, so back presses and outside touches leave it open. It closes only
        // through the close icon or a successful upgrade.
        setCancelable(false);
        onInflateFinishReport(view, "230");
    }

    private void upgradeAccount(final String uname, String pwd, String code) {
        // A second call within 300 ms is dropped, so a double tap cannot send two upgrade
        // requests.
        if (!CommonUtils.isFastDoubleClick(300L)) {
            LogReporter.getInstance().reportEvent("250");
            HttpUtils.getInstance().postBASE_URL()
                    .isShowprogressDia(mContext, true, "正在升级账号")
                    .addDo("accountUp")
                    .addParams("type", "2")
                    .addParams("uname", uname)
                    .addParams("pwd", pwd)
                    .addParams("phone_code", code)
                    .addParams("uid", BeSdk.getInstance().getUser().getUserID())
                    .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
                @Override
                protected void onNext(BaseData baseData) {
                    //删除数据
                    LoginInfoStore.removeLogin(mContext, BaseInfo.gSessionObj.getInfo().getUname());
                    // Set to 1 before the event is posted, because AccountDialog reads this flag
                    // in its handler to hide the upgrade entry.
                    BaseInfo.isHaveAccountUpgrade = 1;
                    //账号升级已完成
                    Constants.BUER_ISUPDATA_ACCOUNT = true;
                    BaseInfo.gSessionObj.getInfo().setUname(uname);
                    //修改成功，刷新页面
                    AccountUpgradeEvent accountUpgradeEvent = new AccountUpgradeEvent(uname);
                    EventBus.getDefault().post(accountUpgradeEvent);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == upgradeButton) {
            // Fields are checked in the order account, password, code, and only the first empty
            // one is reported. The values are trimmed only when they are sent.
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入账号");
            } else if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入密码");
            } else if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入手机验证码");
            } else {
                upgradeAccount(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), codeInput.getText().toString().trim());
            }
        } else if (v == codeButton) {
            // Uses the same 300 ms guard as the upgrade request, so rapid taps send one code
            // request.
            if (!CommonUtils.isFastDoubleClick(300L)) {
                LogReporter.getInstance().reportEvent("240");
                requestVerificationCode();
            }
        } else if (closeImage == v) {
            dismiss();
        }
    }

    private void requestVerificationCode() {
        HttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(mContext, true, "正在获取验证码")
                .addDo("accountUpCode")
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData baseData) {
                ToastUtils.toastShow(mContext, "验证码已成功发送");
                // The countdown starts only after the server confirms the code was sent, so a
                // failed request leaves the button without a countdown.
                codeButton.startTimer();
            }
        });
    }
}
