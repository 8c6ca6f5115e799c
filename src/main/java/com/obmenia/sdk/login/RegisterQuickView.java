/*
 * Shows a quick-registration form: on creation it asks the server for a generated user name and
 * password and fills them into the two fields. The user must tick the agreement box before the
 * register button sends those values. A successful registration saves the auto-login and
 * password-saving flags, reports the event, and logs in straight away through
 * ControlCenter.loginDirect with the new session id. The refresh icon repeats the fetch, the eye
 * checkbox toggles password masking, and the underlined agreement text opens a web page whose
 * address is picked at click time.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

public class RegisterQuickView extends FrameLayout {
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private View mView;
    private Activity mActivity;
    private CheckBox buer_cb_account_login_hide_show;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;
    private ImageView iv_login_refurbish;

    /**
     * Default agreement page on the common domain; the click handler may overwrite it with a
     * server or local address.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Address from an optional string resource, filled in by initData; it stays null when the
     * resource is missing, and it outranks every other address.
     */
    private String buer_tv_local_accept_agreement_url = null;

    public RegisterQuickView(Activity context) {
        super(context);
        mActivity = context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_register_quick"), this);
        // initView must run before initData, because the fetch callback writes into the fields
        // that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initData() {
        // Step 50 is reported on each fetch, refreshes included.
        LogReporter.getInstance().reportStep("50");
        HttpUtils.getInstance().postBASE_URL().addDo("get_reg_user").isShowprogressDia(mActivity, true, "账号获取中").build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

                    @Override
                    protected void onNext(FastRegResult result) {
                        // A null reply or a null info leaves the current field text untouched.
                        if (result != null && result.getInfo() != null) {
                            mEtaccount_login_account.setText(result.getInfo().getUname());
                            mEtAccountLoginPassword.setText(result.getInfo().getPwd());
                        }
                    }
                });

        // An id of 0 counts as no resource, so the local address stays null.
        int local_accept_agreement_url = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = local_accept_agreement_url != 0 ? mActivity
                .getString(local_accept_agreement_url) : null;
    }

    private void initView() {
        // The cast to CustomEditText is needed for the delete listener below; if the layout
        // declares another type here, the cast throws.
        mEtaccount_login_account = (CustomEditText) mView.findViewById(RUtils.addRInfo("id",
                "buer_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));

        ((CustomEditText) mEtaccount_login_account).setmDelListener(new CustomEditText.OnDelListener() {

            @Override
            public void onDelete() {
                // When the account field reports a delete, the password field is emptied too.
                mEtAccountLoginPassword.setText("");
            }
        });

        mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration is blocked until the agreement box is ticked.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }

            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));

        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // The order sets precedence: the default, then a non-empty server address, then a
                // non-empty local address, which is applied last and so wins. For example, with a
                // server address set and no local resource, the server address opens.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                }

                // 本地的优先级最高
                if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                    buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                }

                getContext().startActivity(
                        new Intent(getContext(), CommonWebActivity.class).putExtra("url",
                                buer_tv_accept_agreement_url));
            }
        });
        buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        // The box starts ticked only when the metadata value for that key reads 0; any other value
        // leaves the user to tick it.
        buer_cb_accept_agreement.setChecked(CommonUtils.getIntFromMateData(mActivity, "BUER_JRTT_APPIID") == 0);
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Refresh reruns all of initData, so it reports step 50 again, fetches a new pair
                // and reads the local address again.
                RegisterQuickView.this.initData();
            }
        });
        buer_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.addRInfo("id",
                "buer_cb_account_login_hide_show"));
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示明文
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏明文
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // 保持在最后的位置
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });
        // The password is masked at start whatever the checkbox shows, because the listener only
        // fires on later changes.
        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    protected void initRegister() {
        // Checks run in order: network, then account, then password. The first one that fails
        // shows its toast, and nothing is sent.
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
        } else if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {
            LogReporter.getInstance().reportStep("60");
            // Values are trimmed before sending and trimmed again from the fields for loginDirect,
            // so both calls get the same strings unless the fields change in between.
            HttpUtils.getInstance().postBASE_URL().addDo("reg").addParams("uname", mEtaccount_login_account.getText().toString().trim())
                    .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                    .isShowprogressDia(mActivity, true, "登录中").build()
                    .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {

                        @Override
                        protected void onNext(RegSucResult result) {
                            // 保存按钮的状态
                            SPUtils.put(mActivity, "isautologin", true);
                            SPUtils.put(mActivity, "savepsd", true);
                            LogReporter.getInstance().onEventReport(result);
                            LogReporter.getInstance().reportRegisterSuccess(mActivity, result.getInfo().getUname());
                            // Logs in with the typed credentials and the session id from the
                            // registration reply; true and the global channel id are passed
                            // through unchanged.
                            ControlCenter.getInstance().loginDirect(mActivity,
                                    mEtaccount_login_account.getText().toString().trim(),
                                    mEtAccountLoginPassword.getText().toString().trim(), true, BaseInfo.gChannelId,
                                    result.getSessionId());
                        }

                        @Override
                        protected void onErrorAfterToast(int ret, String msg, String requestId) {
                            // This override shows the server message itself and reports the
                            // failure code and message.
                            ToastUtils.toastShow(mActivity, msg);
                            LogReporter.getInstance().reportRegisterError(ret, msg);
                        }

                    });
        }
    }
}
