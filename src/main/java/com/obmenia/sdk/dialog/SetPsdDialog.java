/*
 * Collects a new password twice, checks that the two entries match, and sends it to the
 * getpwd_mobile_setpwd action with the account and the session id from an earlier step. On success
 * it updates a remembered login, closes, and then tells the PsdSetCallback. On failure the
 * server's message is toasted and the dialog stays open for another try.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.sdk.dialog.callback.PsdSetCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * The last step of password recovery: the new password, set on the server in the session whose
 * code was checked.
 */
public class SetPsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private String account;
    private String sessionId;
    private PsdSetCallback callback;
    private CustomEditText newPsdInput;
    private CustomEditText confirmPsdInput;
    private Button confirmButton;
    private ImageView closeButton;

    /**
     * The platform re-creates fragments through this constructor, and in that case account,
     * sessionId and callback are null.
     */
    public SetPsdDialog() {
    }

    public SetPsdDialog(String account, String sessionId, PsdSetCallback callback) {
        this.account = account;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_set_psd";
    }

    @Override
    public void initView(View view) {
        newPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_new_psd"));
        confirmPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd"));
        confirmButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_set_psd"));
        confirmButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("设置新密码");
        // Back presses and outside touches cannot dismiss it, so it closes only through the close
        // icon or a successful request.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
            return;
        }
        // Only the close icon and the confirm button have this listener, so any other view
        // reaching this point is the confirm button. Both entries are trimmed before they are
        // compared, so "abc " and "abc" count as equal, and the trimmed value is the one sent.
        final String newPwd = newPsdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(confirmPsdInput.getText().toString().trim())) {
            Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_setpwd")
                .addParams("uname", account)
                .addParams("pwd", newPwd)
                .addParams("phpsessid", sessionId)
                .isShowprogressDia(mContext, true, "密码设置中...")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        Toast.makeText(mContext, "密码设置成功,请重新登录", Toast.LENGTH_SHORT).show();
                        // a remembered account keeps its new password
                        if (LoginInfoStore.hasLogin(mContext, account)) {
                            LoginInfoStore.saveLogin(mContext, account, newPwd, true);
                        }
                        dismiss();
                        if (callback != null) {
                            callback.onPasswordSet();
                        }
                    }

                    @Override
                    protected void onErrorAfterToast(int ret, String msg, String requestId) {
                        // Only the toast is shown and the inputs keep their text, so the player
                        // can correct them and send again.
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
