/*
 * Lets a user log in with a phone number and a verification code from inside a login dialog. The
 * layout is inflated by resource name through RUtils, and four clickable views are wired to this
 * class, which routes their clicks in onClick. Requesting a code stores the server reply in
 * mResult, and the login request reuses that reply's session id, so getVerificationCode must
 * succeed before doPhoneLogin sends anything. A successful login stores the result in the shared
 * BaseInfo.gSessionObj, closes the dialog, reports the event and hands the result to
 * LoginResultHandler.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginResultHandler;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.dialog.LoginMobileBaseDialog;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener{
	private EditText mET_PhoneNumInput;
	private EditText mET_VerificationCodeInput;
	private Button mBtn_LoginByPhoneNum;
	private View mView;
	/**
	 * Dialog hosting this view, closed on successful login and when going back; only the second
	 * constructor sets it.
	 */
	private LoginMobileBaseDialog mLoginDialog;
	private CountDownTimerButton mBtn_GetVerificationCode;
	/**
	 * Reply from the last successful code request; it is null until then, and each new successful
	 * request replaces it, so login always uses the newest session id.
	 */
	private GetVerificationCodeResult mResult;
	private Activity mActivity;
	private TextView buer_tv_backtologintype;
	private ImageView buer_img_backtologintype;
	private TextView buer_tv_sdkversion;
	/**
	 * Built from a layout file: the context is cast to Activity, and the dialog stays unset.
	 */
	public LoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity)context;
		// Passing this as root attaches the layout to this FrameLayout and returns this view, so
		// later lookups through mView search the inflated children.
		mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), this);
		initView();
	}

	public LoginByPhoneNunView_tencent(Context context, LoginMobileBaseDialog dialog) {
		super(context);
		mLoginDialog = dialog;
		mActivity = (Activity)context;
		mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), this);
		initView();
	}

	private void initView() {

		buer_img_backtologintype = (ImageView) findViewById(RUtils.addRInfo("id", "buer_img_backtologintype"));
		buer_tv_backtologintype = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_backtologintype"));
		buer_tv_sdkversion = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_sdkversion"));
		// The version label is fixed in code, not read from the build.
		buer_tv_sdkversion.setText("v1.0.6");

		mET_PhoneNumInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
		mET_VerificationCodeInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
		mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
		mBtn_LoginByPhoneNum = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));
		mBtn_GetVerificationCode.setOnClickListener(this);
		mBtn_LoginByPhoneNum.setOnClickListener(this);
		buer_tv_backtologintype.setOnClickListener(this);
		buer_img_backtologintype.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in initView; clicks on any other
		// view do nothing.
		if (view == mBtn_GetVerificationCode) {
			getVerificationCode();
		} else if (view == mBtn_LoginByPhoneNum) {
			doPhoneLogin();
		}else if (view == buer_tv_backtologintype || view == buer_img_backtologintype) {
			// Going back closes this dialog, clears the stored auto-login flag, then shows a fresh
			// login dialog on the activity's fragment manager.
			mLoginDialog.dismissAllowingStateLoss();
			SPUtils.put(mActivity, "isautologin", false);
			new LoginDialog_tencent().show(mActivity.getFragmentManager(), "logindialog");
		}
	}

	private void getVerificationCode() {
	    // The phone text is sent as typed, without trimming or format checks, and a progress
	    // dialog shows while the request runs.
	    HttpUtils.getInstance().postBASE_URL()
        .addDo("get_login_phone_code")
        .addParams("phone", mET_PhoneNumInput.getText().toString())
        .isShowprogressDia(mActivity, true, "验证码发送中")
        .build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
            @Override
            protected void onNext(GetVerificationCodeResult result) {
                // The countdown starts only when the request succeeds, not when the button is
                // tapped.
                mBtn_GetVerificationCode.startTimer();
                
                mResult = result;
                ToastUtils.toastShow(mActivity, "发送验证码成功");
            }
        });
	}

	/**
	 * 手机号验证码登录
	 */
	private void doPhoneLogin() {
		// Without a stored code reply there is no session id to check the code against, so only a
		// toast is shown and nothing is sent.
		if (mResult != null) {
	        HttpUtils.getInstance().postBASE_URL()
	        .addDo("check_login_phone_code")
	        .addParams("phpsessid", mResult.getSessionId())
	        .addParams("code", mET_VerificationCodeInput.getText().toString())
	        .isShowprogressDia(mActivity, true, "登录中...")
	        .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn results) {
                    // The session is stored in the shared BaseInfo field before the dialog closes
                    // and the handler runs.
                    BaseInfo.gSessionObj = results;
                    // 1、dismiss掉对话框
                    mLoginDialog.dismissAllowingStateLoss();
                    // 2、登录成功上报一条记录
                    LogReporter.getInstance().reportLoginSuccess(results);
                    // 3、as the other phone login: remember the account, tell the game, close the login windows
                    LoginResultHandler.getInstance().handleLoginResult(mActivity, results, results.getInfo().getP(), true, "1", true);
                }

                @Override
                public void onErrorData(int ret, String msg, String url, String mParameters) {
                	
                	// Calling super keeps the adapter's default error handling; the extra report
                	// adds the code, the message, the URL and the parameters, with 1 passed as the
                	// second argument.
                	super.onErrorData(ret, msg, url, mParameters);
                	LogReporter.getInstance().reportRequestError(ret, 1, msg, url, mParameters);
                }
	        });
	        
		} else {
			ToastUtils.toastShow(mActivity, "请先获取验证码");
		}
	}
}
