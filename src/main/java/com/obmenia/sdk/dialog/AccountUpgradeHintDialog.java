/*
 * Shown by AccountDialog when an upgrade is requested without a bound phone. The upgrade button
 * opens BindingPhoneDialog and closes this hint, and the close icon just dismisses it. Back
 * presses and outside taps do nothing, since the dialog is set not cancelable.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.connect.LoginManager;
import com.obmenia.sdk.utils.RUtils;

/**
 * Function:账号升级提示
 */

public class AccountUpgradeHintDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleText;
    private Button upgradeButton;
    private ImageView closeImage;
    private TextView hintText;

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_upgrade_hint";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleText.setText("账号升级");
        upgradeButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);
        if (!LoginManager.isOfficialChannel()){
        }
        closeImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeImage.setOnClickListener(this);
        hintText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_hint"));
        setCancelable(false);
        onInflateFinishReport(view, "220");
    }

    @Override
    public void onClick(View v) {
        if (v == upgradeButton) {
            //绑定手机弹框
            BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
            // The binding dialog is shown through the same fragment manager before this hint is
            // dismissed, so the flow moves straight from hint to binding.
            bindingPhoneDialog.show(getFragmentManager(), "bindingPhoneDialog");
            dismiss();
        } else if (v == closeImage) {
            dismiss();
        }
    }
}
