/*
 * Provides a phone-number login form: the user asks the server for a verification code for the
 * entered number, then submits that code to log in. initView binds the widgets, reads an optional
 * local agreement URL and presets the agreement checkbox from app metadata. onClick checks the
 * network first, then routes to getVerificationCode or doPhoneLogin. doPhoneLogin refuses to run
 * until a code request has succeeded, because mGetVerificationCodeResult is only set in that
 * request's success callback. The login request sends the shared BaseInfo.tempPhpsessid with the
 * code, not the phone number.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

/**
 * 手机号登录
 */
public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private View mView;
    private EditText mET_PhoneNumInput, mET_VerificationCodeInput;
    private Button mBtn_LoginByPhoneNum;
    private CountDownTimerButton mBtn_GetVerificationCode;
    /**
     * Non-null only after a successful code request; doPhoneLogin uses it as the gate for logging
     * in.
     */
    private GetVerificationCodeResult mGetVerificationCodeResult;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;
    /**
     * Default agreement page, replaced at click time by a server-provided or local URL when one is
     * set.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    /**
     * Stays null unless the app defines the local_accept_agreement_url string resource.
     */
    private String buer_tv_local_accept_agreement_url = null;

    public LoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so a non-Activity context fails with a
        // ClassCastException here.
        mActivity = (Activity) context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum"), this);
        initView();
    }

    public LoginByPhoneNunView(Context context) {
        super(context);
        mActivity = (Activity) context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum"), this);
        initView();
    }

    private void initView() {
        mET_PhoneNumInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));
        buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));

        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);

        // A result of 0 is treated as the resource being absent.
        int agreenment_id = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
        if (agreenment_id != 0) {
            buer_tv_local_accept_agreement_url = mActivity.getString(agreenment_id);
        }

        if (buer_tv_accept_agreement != null) {
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);
            buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Evaluated on each click: the local resource URL takes precedence, then
                    // BaseInfo.argeement_url, then the default page.
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
                }
            });
        }


        buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        if (buer_cb_accept_agreement != null) {
            // The checkbox starts checked only when this metadata integer equals 0.
            buer_cb_accept_agreement.setChecked(CommonUtils.getIntFromMateData(mActivity, "BUER_JRTT_APPIID") == 0);
        }

    }

    @Override
    public void onClick(View view) {
        // No branch runs without a network, so neither request is sent offline.
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        if (view == mBtn_GetVerificationCode) {//获取验证码
            // An empty phone field is ignored silently; the number's format is not checked here.
            if (TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
                return;
            }

            LogReporter.getInstance().reportEvent("80");
            getVerificationCode();
        } else if (view == mBtn_LoginByPhoneNum) {//用手机登录
            if (TextUtils.isEmpty(mET_PhoneNumInput.getText()) || TextUtils.isEmpty(mET_VerificationCodeInput.getText())) {
                return;
            }

            // When the layout has no agreement checkbox, login goes ahead without asking for
            // agreement.
            if (buer_cb_accept_agreement != null) {
                if (buer_cb_accept_agreement.isChecked()) {
                    doPhoneLogin();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }
            } else {
                doPhoneLogin();
            }
        }

    }

    /**
     * 获取验证码的网络请求
     */
    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        mGetVerificationCodeResult = result;
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable.
                        mBtn_GetVerificationCode.startTimer();
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }
                });

    }

    /**
     * 手机登录的网络请求
     */
    private void doPhoneLogin() {
        if (mGetVerificationCodeResult == null) {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
            return;
        }
        LogReporter.getInstance().reportEvent("90");
        HttpUtils.getInstance().postBASE_URL()
                .addDo("check_login_phone_code")
                .addParams("phpsessid", BaseInfo.tempPhpsessid)
                .addParams("code", mET_VerificationCodeInput.getText().toString())
                .isShowprogressDia(mActivity, true, "登录中...")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn results) {
                        BaseInfo.gSessionObj = results;
                        LogReporter.getInstance().onEventReport(results);
                        // The password passed on comes from the server response, and
                        // remember-password is always true for phone logins.
                        LoginResultHandler.getInstance().handleLoginResult(mActivity, results, results.getInfo().getP(), true, "1", true);
                        LogReporter.getInstance().reportUserLogin(mActivity, results.getInfo().getUname());
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        super.onError(ret, msg, requestId);
                        BeSdk.showCommonDialog(mActivity, ret, msg);
                        // A failed login shows the server message and reports CODE_LOGIN_FAIL with
                        // an empty SDKUser.
                        BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                    }

                    @Override
                    public void onErrorData(int ret, String msg, String url, String mParameters) {
                        super.onErrorData(ret, msg, url, mParameters);
                        LogReporter.getInstance().reportError(ret, 1, "login: " + msg, url, mParameters);
                    }

                    @Override
                    protected void onErrorJavaBean(LoginReturn result) {

                    }
                });

    }
}
