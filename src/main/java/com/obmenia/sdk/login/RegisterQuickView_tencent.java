/*
 * A variant of the quick-registration form, hosted in a login dialog. It fetches a generated
 * account through the fastreg action with fixed server and registration-type values and fills the
 * fields. When the agreement box is ticked, it registers those values through the reg action, then
 * saves the auto-login flags, logs in straight away and reports success. Unlike RegisterQuickView,
 * it has no network pre-check and no step reports, it opens a fixed agreement address, and it
 * never sets the agreement box or the initial password masking, so the layout decides both.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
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
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class RegisterQuickView_tencent extends FrameLayout {
    private EditText mEtaccount_login_account;
    private EditText mEtAccountLoginPassword;
    private Button mBtnAccountLoginRe;
    private View mView;
    private Activity mActivity;
    private CheckBox buer_cb_account_login_hide_show;
    private TextView buer_tv_accept_agreement;
    private CheckBox buer_cb_accept_agreement;
    private ImageView iv_login_refurbish;
    private LoginDialog_tencent mLoginDialog;
    
    /**
     * Built from a layout file: no dialog is set.
     */
    public RegisterQuickView_tencent(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
        mActivity = context;
        // initView must come before initData, because the fetch callback writes into the fields
        // that initView looks up.
        initView();
        initData();
    }

    public RegisterQuickView_tencent(Activity context, LoginDialog_tencent loginDialog_tencent) {
        super(context);
        mLoginDialog = loginDialog_tencent;
        mActivity = context;
        mView = inflate(context, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
        initView();
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initData() {
        // appid comes from the shared BaseInfo; adid is empty, and server_id and reg_type are
        // fixed at 1.
        HttpUtils.getInstance().postBASE_URL().addDo("fastreg")
                .addParams("appid", BaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .isShowprogressDia(mActivity, true, "账号获取中")
                .build().execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

                    @Override
                    protected void onNext(FastRegResult result) {
                        // A null reply or a null info leaves the fields as they were.
                        if(result!=null&&result.getInfo()!=null){
                            mEtaccount_login_account.setText(result.getInfo().getUname());
                            mEtAccountLoginPassword.setText(result.getInfo().getPwd());
                        }
                    }
                });
    }

    private void initView() {
        mEtaccount_login_account = (EditText) mView.findViewById(RUtils.addRInfo("id",
                "buer_account_login_account"));
        mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id",
                "buer_account_login_password"));
        mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id",
                "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Registration only goes ahead with the agreement box ticked; otherwise a toast
                // asks for consent.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
                }

            }
        });
        iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
        buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));

        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);
        buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The agreement page address is fixed in code; no server or local override is
                // consulted here.
                getContext().startActivity(
                        new Intent(getContext(), CommonWebActivity.class).putExtra("url", "http://www.baidu.com/app/xieyi.html"));
            }
        });
        // Unlike the other form, the box's initial checked state is not set here, so the layout
        // decides it.
        buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Refresh only fetches again; no step is reported.
                initData();
            }
        });
        buer_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        // Masking changes only through this listener, since initView never sets a starting
        // transformation.
        buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示明文
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
                } else {
                    //隐藏明文
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
                }
                
                //保持在最后的位置
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });
    }

    protected void initRegister() {
        // Only empty fields block sending; there is no network check, so an offline tap goes
        // straight to the request.
        if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
        } else {
            // The extra fixed fields mirror the fastreg call: empty cplaceid and adid, and
            // server_id and reg_type set to 1.
            HttpUtils.getInstance().postBASE_URL().addDo("reg")
                .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                .addParams("cplaceid", "")
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1") 
                .isShowprogressDia(mActivity, true)
                .build().execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                    
                    @Override
                    protected void onNext(RegSucResult result) {
                        SPUtils.put(mActivity, "isautologin", true);
                        SPUtils.put(mActivity, "savepsd", true);
                        // Login starts before the success report, the reverse of the order in
                        // RegisterQuickView.
                        ControlCenter.getInstance().loginDirect(mActivity, mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString().trim(), true, BaseInfo.gChannelId, result.getSessionId());
                        LogReporter.getInstance().reportRegisterSuccess(mActivity, result.getInfo().getUname());
                    }
                    @Override
                    protected void onErrorAfterToast(int ret, String msg, String requestId) {
                    	// No toast is shown here, unlike in RegisterQuickView; only the error
                    	// report is sent.
                    	LogReporter.getInstance().reportRegisterError(ret, msg);
                    }
                    
                });
        }
    }
}
