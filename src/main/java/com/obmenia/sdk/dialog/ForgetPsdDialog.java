/*
 * Runs the forgotten-password flow in two network steps. The get-code button sends account and
 * phone to getpwd_mobile_code; on success it starts the countdown and keeps the returned session
 * id. The bind button sends the typed code with BaseInfo.tempPhpsessid to getpwd_mobile_check; on
 * success it opens SetPsdDialog with the account and the stored session id. SetPsdDialog's
 * callback dismisses this dialog, and the close button is the only other way out.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.PsdSetCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

public class ForgetPsdDialog extends BaseDialogFragment implements OnClickListener {
	private ImageView closeButton;
	private TextView  titleText;
	private CustomEditText accountInput;
	private CustomEditText codeInput;
	private CountDownTimerButton getCodeButton;
	private Button bindPhoneButton;
	private CustomEditText phoneInput;
	/**
	 * Set only by a successful code request. It is passed to SetPsdDialog as it stands, so it is
	 * null if no code request in this instance has succeeded.
	 */
	private String sessionId;

	@Override
	public String getLayoutId() {
		return "buer_dialog_forget_psd";
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void initView(View v) {
		accountInput = (CustomEditText) v.findViewById(RUtils.addRInfo("id", "buer_input_account"));
		phoneInput  = (CustomEditText) v.findViewById(RUtils.addRInfo("id", "buer_input_phone"));
		codeInput  = (CustomEditText) v.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));
		getCodeButton = (CountDownTimerButton) v.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
		getCodeButton.setOnClickListener(this);
		bindPhoneButton = (Button) v.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
		bindPhoneButton.setOnClickListener(this);
		closeButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		closeButton.setOnClickListener(this);
		titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		titleText.setText("忘记密码");
		// Back presses and outside touches do not close the dialog, so it leaves only through
		// close or a completed reset.
		this.setCancelable(false);
		
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-ifs, but a click matches at most one of them
		// because v is a single view.
		if(getCodeButton==v){
		
			// The emptiness check uses the raw text, so whitespace-only input passes here and is
			// sent trimmed, as an empty string.
			if(TextUtils.isEmpty(accountInput.getText())){
				Toast.makeText(mContext,"请输入用户名",Toast.LENGTH_SHORT).show();
				return;
			}

			if(TextUtils.isEmpty(phoneInput.getText())){
				Toast.makeText(mContext,"请输入手机号",Toast.LENGTH_SHORT).show();
				return;
			}
			

			requestVerificationCode(accountInput.getText().toString().trim(),phoneInput.getText().toString().trim());
		}
		
		if(bindPhoneButton==v){
			if(TextUtils.isEmpty(accountInput.getText())){
				Toast.makeText(mContext,"请输入用户名",Toast.LENGTH_SHORT).show();
				return;
			}

			if(TextUtils.isEmpty(phoneInput.getText())){
				Toast.makeText(mContext,"请输入手机号",Toast.LENGTH_SHORT).show();
				return;
			}

			if(TextUtils.isEmpty(codeInput.getText())){
				Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
				return;
			}
			
			 
			// verifyCode reads the code field itself. Account and phone are checked here but are
			// not part of the verification request.
			verifyCode();
		}
		
		if(v==closeButton){
			dismiss();
		}
	}

	private void verifyCode() {
		LogReporter.getInstance().report("120");
		HttpUtils.getInstance().postBASE_URL()
		.addDo("getpwd_mobile_check")
		.addParams("code", codeInput.getText().toString().trim())
		.addParams("phpsessid", BaseInfo.tempPhpsessid)
		.build()
		.execute(new CallBackAdapter<GetVerificationCodeResult>(
				GetVerificationCodeResult.class) {
			@Override
			protected void onNext(GetVerificationCodeResult result) {
				showSetPsdDialog();
			}

			@Override
			protected void onError(int ret, String errorMsg, String requestId) {
				// Keeps the base error handling, then shows the server's message as a long toast.
				super.onError(ret, errorMsg, requestId);
				ToastUtils.toastLongShow(mContext, errorMsg);
			}

		});
	}

	private void showSetPsdDialog() {
		// The account is read again from the input, so any edit made after verification is what
		// SetPsdDialog receives.
		SetPsdDialog setPsdDialog = new SetPsdDialog(accountInput.getText().toString().trim(),sessionId, new PsdSetCallback() {
			@Override
			public void onPasswordSet() {
				dismiss();
			}
		});
		setPsdDialog.show(getFragmentManager(), "setPsdDialog");

	}

	private void requestVerificationCode(String account, String phone) {
		HttpUtils.getInstance().postBASE_URL()
		.addDo("getpwd_mobile_code")
		.addParams("uname", account)
		.addParams("phone", phone)
		.isShowprogressDia(mContext, true, "正在获取验证码...")
		.build()
		.execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			@Override
			protected void onNext(GetVerificationCodeResult result) {
				Toast.makeText(mContext, "验证码发送成功",
						Toast.LENGTH_SHORT).show();
				// The countdown starts only on success, so a failed request leaves the button
				// ready for a retry.
				getCodeButton.startTimer();
				sessionId = result.getSessionId();
			}
		});

	}
	
}
