/*
 * A menu dialog whose entries each open another dialog on the same fragment manager, so those
 * dialogs stack above it rather than replacing it. It listens on the default EventBus from
 * initView to onDestroyView and closes itself on an AccountChangeEvent or an AccountUpgradeEvent.
 * A logout from the account dialog also removes the float button.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.sdk.dialog.callback.AccountChangeCallback;
import com.obmenia.sdk.floatView.FloatViewManager;
import com.obmenia.sdk.utils.RUtils;

import de.greenrobot.event.EventBus;

/**
 * The user centre, opened by the float button: the account centre, the gift bag, the recharge
 * records, customer service and the notices. It closes when the account logs out or must log in
 * again.
 */
public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView accountText;
    private TextView giftText;
    private TextView payRecordText;
    private TextView serviceText;
    private TextView noticeText;
    private ImageView closeImage;

    @Override
    public String getLayoutId() {
        return "buer_dialog_user_center";
    }

    @Override
    public void initView(View view) {
        // Registered here and unregistered in onDestroyView, so events reach it only while its
        // view exists.
        EventBus.getDefault().register(this);
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("用户中心");
        accountText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_user_account"));
        accountText.setOnClickListener(this);
        giftText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_user_gift"));
        giftText.setOnClickListener(this);
        payRecordText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_user_pay_record"));
        payRecordText.setOnClickListener(this);
        serviceText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_user_service"));
        serviceText.setOnClickListener(this);
        noticeText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_user_notice"));
        noticeText.setOnClickListener(this);
        closeImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == accountText) {
            AccountDialog accountDialog = new AccountDialog();
            // Only onLogout is overridden, so onAccountChanged does nothing here. A logout removes
            // the float button and closes this centre, and dismissAllowingStateLoss still works if
            // the activity's state has already been saved.
            accountDialog.setListener(new AccountChangeCallback() {
                @Override
                public void onLogout() {
                    FloatViewManager.getInstance().hide();
                    dismissAllowingStateLoss();
                }
            });
            accountDialog.show(getFragmentManager(), "accountDialog");
        } else if (v == giftText) {
            new GiftBagDialog().show(getFragmentManager(), "giftBagDialog");
        } else if (v == payRecordText) {
            new PayRecordFrgment().show(getFragmentManager(), "payRecord");
        } else if (v == serviceText) {
            new ContactCustomerServicesDialog().show(getFragmentManager(), "contactCustomerServicesDialog");
        } else if (v == noticeText) {
            new NoticeDialog().show(getFragmentManager(), "noticeDialog");
        } else if (v == closeImage) {
            dismiss();
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, which lets this one touch
     * the dialog directly. The event's contents are ignored, and its arrival alone closes the
     * centre.
     */
    public void onEventMainThread(AccountChangeEvent event) {
        dismissAllowingStateLoss();
    }

    /**
     * Handled the same way as above, for an account upgrade.
     */
    public void onEventMainThread(AccountUpgradeEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering once the view is gone stops the bus from holding the closed dialog and
        // calling it.
        EventBus.getDefault().unregister(this);
    }
}
