/*
 * Dialog that links a phone number to the logged-in account in two server calls. A code request
 * sends the username and the entered phone to "bind_phone_code" and starts the button's countdown
 * on success; the bind request then sends the entered code to "bind_phone". A successful bind
 * marks the session info as bound, notifies the BindingListener and closes the dialog, while the
 * close icon calls onClosed instead. Views are found in initView, so onClick and the request
 * callbacks rely on the layout having been inflated.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.LoginManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.BindPhoneResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView ivClose;
    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CountDownTimerButton getCodeButton;
    private Button bindButton;
    private TextView titleView;
    /**
     * Optional; every use checks for null, so the dialog works without a listener.
     */
    private BindingListener listener;

    public void setListener(BindingListener listener) {this.listener = listener;}

    @Override
    public String getLayoutId() {
        return "buer_dialog_binding_phone";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        ivClose = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        ivClose.setOnClickListener(this);
        phoneInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_account_phone"));
        codeInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));
        getCodeButton = (CountDownTimerButton) view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        bindButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
        bindButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("绑定手机");
        if (!LoginManager.isBuerChannel()) {
        }
        // Schedules the "310" event for the first visible layout of this dialog.
        onInflateFinishReport(view, "310");
    }


    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            //获取手机验证码
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtils.toastShow(mContext, phoneInput.getHint() + "");
                return;
            }
            // Sent only after validation passes, so attempts with an empty phone are not logged.
            LogReporter.getInstance().report("320");

            requestCode();

        } else if (v == bindButton) {
            // Binding needs both fields; the phone is checked first, so with both empty only the
            // phone hint appears.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtils.toastShow(mContext, phoneInput.getHint() + "");
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(mContext, codeInput.getHint() + "");
                return;
            }
            LogReporter.getInstance().report("330");

            bindPhone();
        } else if (v == ivClose) {
            // onClosed fires before dismissal, which goes through BaseDialogFragment's state-aware
            // dismiss.
            if (listener != null) {
                listener.onClosed();
            }
            this.dismiss();
        }
    }

    private void bindPhone() {
        //绑定手机号
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("bind_phone")
                .isShowprogressDia(mContext, true, "正在绑定手机...")
                .addParams("code", codeInput.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class) {
                    @Override
                    protected void onNext(BindPhoneResult result) {
                        // Sets the cached session's bind flag to 1, so other code reading
                        // gSessionObj sees the account as bound without another request.
                        BaseInfo.gSessionObj.getInfo().setBindPhone(1);
                        ToastUtils.toastShow(mContext, "手机绑定成功");
                        if (listener != null) {
                            listener.onBound();
                        }
                        BindingPhoneDialog.this.dismiss();
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        super.onError(ret, msg, requestId);
                        // After the adapter's default error handling, the server's message is
                        // shown as a long toast.
                        ToastUtils.toastLongShow(mContext, msg);
                    }
                });
    }

    private void requestCode() {
        //获取手机验证码
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("bind_phone_code")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .addParams("phone", phoneInput.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        ToastUtils.toastShow(mContext, "验证码已发送");
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the timer unstarted.
                        getCodeButton.startTimer();
                    }
                });
    }

    public interface BindingListener {
        public void onBound();

        public void onClosed();
    }
}
