/*
 * Password-change dialog: the confirm button validates three fields, then sends the username with
 * the old and new password to the "password" action. On success it stores the new credentials and
 * opens a LogoutAfterUpdataAccountDialog. When that dialog reports onAccountChanged, an
 * AccountChangeEvent carrying the session's username is posted on the default EventBus and this
 * dialog closes. What happens next is left to subscribers of that event. The close icon only
 * dismisses.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.AccountChangeCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

/**
 *
 * <p>
 * 描述：修改密码界面
 */
public class ChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {
    private CustomEditText oldPsdInput;
    private ImageView closeButton;
    private CustomEditText newPsdInput;
    private CustomEditText confirmPsdInput;
    private Button confirmButton;
    private TextView titleView;

    @Override
    public String getLayoutId() {
        return "buer_dialog_changepsd";
    }

    @Override
    public void initView(View view) {

        oldPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_old_psd"));

        newPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_new_psd"));
        confirmPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd"));
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        confirmButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        confirmButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("修改密码");

        if (!LoginManager.isBuerChannel()) {
        }
        onInflateFinishReport(view, "280");
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order old, new, confirm; the first empty field shows its hint as a
        // short toast and stops.
        if (v == confirmButton) {
            if (TextUtils.isEmpty(oldPsdInput.getText())) {
                Toast.makeText(mContext, oldPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                Toast.makeText(mContext, newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(confirmPsdInput.getText())) {
                Toast.makeText(mContext, confirmPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Values are trimmed before comparing and sending, so "abc " and "abc" count as
            // matching and the server receives "abc".
            final String oldPwd = oldPsdInput.getText().toString().trim();
            final String newPwd = newPsdInput.getText().toString().trim();
            final String confirmPwd = confirmPsdInput.getText().toString().trim();

            if (!(newPwd.equals(confirmPwd))) {
                Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The double-click guard sits after all validation, so rejected input never reaches
            // it, and the event and request go out only when it passes.
            if (CommonUtils.isFastDoubleClick(300L))
                return;
            LogReporter.getInstance().report("290");
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("password")
                    .isShowprogressDia(mContext, true, "密码修改中...")
                    .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                    .addParams("pwd", oldPwd)
                    .addParams("newpwd", newPwd)
                    .build()
                    .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                        @Override
                        protected void onNext(GetVerificationCodeResult result) {
                            ToastUtils.toastShow(mContext, "修改密码成功");
                            //密码已修改，重新登录时不再自动登录
                            SPUtils.put(mContext, "isautologin", false);
                            // Saves the session's username with the new password; newPwd is final
                            // so this callback can capture it.
                            LoginInfoStore.saveLogin(mContext, BaseInfo.gSessionObj.getInfo()
                                    .getUname(), newPwd, true);
                            // This dialog stays open behind the success dialog and is dismissed
                            // only from that dialog's callback.
                            showSuccessDialog();
                        }

                        @Override
                        protected void onError(int ret, String msg, String requestId) {
                            super.onError(ret, msg, requestId);
                            // Server errors are shown as a short toast after the adapter's default
                            // handling.
                            ToastUtils.toastShow(mContext, msg);
                        }
                    });
        } else if (closeButton == v) {
            dismiss();
        }
    }

    /**
     * 显示密码修改成功的dialog
     */
    private void showSuccessDialog() {

        // Shown through this fragment's FragmentManager under a fixed tag, with a message asking
        // the user to log in again using the new password.
        LogoutAfterUpdataAccountDialog logoutAfterUpdataAccountDialog =
                new LogoutAfterUpdataAccountDialog();
        logoutAfterUpdataAccountDialog.setListener(new AccountChangeCallback() {
            @Override
            public void onAccountChanged() {
                // The username is read from the session when the callback runs, not when the
                // dialog was built.
                AccountChangeEvent accountChangeEvent = new AccountChangeEvent(BaseInfo
                        .gSessionObj.getInfo().getUname());
                EventBus.getDefault().post(accountChangeEvent);
                ChangePsdDialog.this.dismiss();
            }
        });
        logoutAfterUpdataAccountDialog.setMessage("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
        logoutAfterUpdataAccountDialog
                .show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

}
