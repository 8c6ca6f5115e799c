/*
 * Shows the account panel, whose entries open password change, phone binding, real-name
 * verification, account upgrade and logout, each as another dialog or a server request. On setup
 * it registers on EventBus and asks the server whether to show the upgrade entry. If any of three
 * app-id string resources or the BUER_JRTT_APPIID metadata is set and a user is logged in, it also
 * fetches a list of internal device identifiers. Events posted by other dialogs later update
 * entries or close the panel, and the registration is dropped in onDestroyView. On the official
 * channel, tapping the title sends a simulated payment report when this device is on the internal
 * list.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.demo.eventbus.AuthenticationEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.AccountChangeCallback;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AccountUpResult;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:账号弹框
 */

public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView changePsdText;
    private TextView bindPhoneText;
    private TextView authText;
    private TextView unsubscribeText;
    private ImageView closeImage;
    private AccountChangeCallback listener;
    private TextView accountUpgradeText;
    /**
     * Set as soon as the config request is sent, not when it answers. Until the response arrives,
     * internalImeis may still be empty, and a title tap then matches nothing.
     */
    private boolean configLoaded;//已获取运营信息
    /**
     * Replaced wholesale by each loginInitConfig response, and read by reportEmulatedPayment as
     * the match list for this device.
     */
    public List<String> internalImeis = new ArrayList<>();

    public void setListener(AccountChangeCallback listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account";
    }

    @Override
    public void initView(View view) {
        // This registration must pair with the unregister in onDestroyView. Otherwise the bus
        // keeps a reference to this fragment and keeps delivering events to it after its view is
        // gone.
        EventBus.getDefault().register(this);
        titleText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleText.setOnClickListener(this);
        titleText.setText("账号");
        changePsdText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_change_psd"));
        changePsdText.setOnClickListener(this);
        bindPhoneText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_binding_phone"));
        bindPhoneText.setOnClickListener(this);
        authText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_registration"));
        authText.setOnClickListener(this);
        unsubscribeText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_unsubscribe"));
        unsubscribeText.setOnClickListener(this);
        closeImage = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeImage.setOnClickListener(this);
        accountUpgradeText = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_upgrade"));
        accountUpgradeText.setOnClickListener(this);
        onInflateFinishReport(view, "200");

        //获取内部账号
        int ksAppIdRes = RUtils.addRInfo(getActivity(), "string", "ks_appid");
        int gzhAppIdRes = RUtils.addRInfo(getActivity(), "string", "gism_appid");
        int jrttAppIdRes = RUtils.addRInfo(getActivity(), "string", "mobads_appid");
        String ksAppId = "";
        String gzhAppId = "";
        String jrttAppId = "";
        // A resource id of 0 means the lookup found nothing, so the id string stays empty instead
        // of getString being called with an invalid id.
        if (ksAppIdRes != 0) {
            ksAppId = getActivity().getString(ksAppIdRes);
        }
        if (gzhAppIdRes != 0) {
            gzhAppId = getActivity().getString(gzhAppIdRes);
        }
        if (jrttAppIdRes != 0) {
            jrttAppId = getActivity().getString(jrttAppIdRes);
        }
        // The internal list is fetched only when at least one of these four ids is configured and
        // a user exists. Otherwise configLoaded stays false and the title tap does nothing.
        if (CommonUtils.getIntFromMateData(getActivity(), "BUER_JRTT_APPIID") != 0
                || !TextUtils.isEmpty(ksAppId)
                || !TextUtils.isEmpty(gzhAppId)
                || !TextUtils.isEmpty(jrttAppId)) {
            if (BeSdk.getInstance().getUser() != null) {
                fetchLoginConfig(getActivity(), BeSdk.getInstance().getUser().getUsername());
                configLoaded = true;
            }
        }
        refreshUpgradeVisibility();
    }

    //账号升级按钮 更新
    private void refreshUpgradeVisibility() {
        // Asks the server, with accountUp type 1, whether the upgrade entry should show. State 1
        // makes it visible and any other state hides it. A response without info leaves the
        // layout's default visibility unchanged.
        HttpUtils.getInstance().postBASE_URL().addDo("accountUp")
                .addParams("uid", BeSdk.getInstance().getUser().getUserID())
                .addParams("type", "1")
                .build().execute(new CallBackAdapter<AccountUpResult>(AccountUpResult.class) {
            @Override
            protected void onNext(AccountUpResult accountUpQuestResult) {
                if (accountUpQuestResult.getInfo() != null) {
                    if (accountUpQuestResult.getInfo().getState() == 1) {//State（是否显示1显示0隐藏）
                        accountUpgradeText.setVisibility(View.VISIBLE);
                    } else {
                        accountUpgradeText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void fetchLoginConfig(Activity activity, String uname) {
        // Posts the user name to loginInitConfig, and the reply's internal IMEI list replaces the
        // cached one through updateInternalImeis.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("loginInitConfig")
                .addParams("uname", uname)
                .build().execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
            @Override
            protected void onNext(LoginIntConfig config) {
                updateInternalImeis(config);
            }
        });
    }

    private void updateInternalImeis(LoginIntConfig config) {
        // Clearing first means each response replaces the list rather than appending to it, so
        // repeated fetches never leave duplicates.
        if (internalImeis.size() > 0) {
            internalImeis.clear();
        }
        internalImeis.addAll(config.getData().getInternal_imeis());
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the fields set in initView. Only the close
        // icon and a successful logout dismiss this panel directly; the other entries open a child
        // dialog on top of it.
        if (changePsdText == v) {
            LogReporter.getInstance().reportEvent("260");
            ChangePsdDialog changePsdDialog = new ChangePsdDialog();
            changePsdDialog.show(getFragmentManager(), "changePsdDialog");
        } else if (closeImage == v) {
            dismiss();
        } else if (v == bindPhoneText) {
            //绑定手机
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1) {
                ToastUtils.toastShow(mContext, "该账户已绑定手机");
            } else {
                LogReporter.getInstance().reportEvent("300");
                BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
                bindingPhoneDialog.show(getFragmentManager(), "bindingPhoneDialog");
            }
        } else if (v == authText) {
            //实名验证
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {
                ToastUtils.toastShow(mContext, "该账户已完成实名验证");
            } else {
                LogReporter.getInstance().reportEvent("340");
                AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                authenticationDialog.show(getFragmentManager(), "authenticationDialog");
            }
        } else if (v == unsubscribeText) {
            // On logout success the SDK result callback fires first, then the caller's listener,
            // then the stored isautologin flag is set to false, and only then does the panel
            // close.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn results) {
                    BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
                    if (listener != null) {
                        listener.onLogout();
                    }
                    SPUtils.put(mContext, "isautologin", false);
                    dismiss();
                }
            });
        } else if (v == accountUpgradeText) {
            // Upgrading sends a phone code, so it needs a bound phone. Without one, the hint
            // dialog is shown and leads to phone binding instead.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1) {
                LogReporter.getInstance().reportEvent("210");
                AccountUpgradeDialog accountUpgradeDialog = new AccountUpgradeDialog();
                accountUpgradeDialog.show(getFragmentManager(), "accountUpgradeDialog");
            } else {
                AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                accountUpgradeHintDialog.show(getFragmentManager(), "accountUpgradeHintDialog");
            }
        }else if (v == titleText){
            reportEmulatedPayment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 账号升级后event
     */
    public void onEvent(AccountUpgradeEvent accountUpgradeEvent) {
        // Posted by AccountUpgradeDialog after it has set isHaveAccountUpgrade to 1, so the entry
        // is hidden here. EventBus delivers onEvent on the posting thread. The panel then closes
        // and a dialog asks for a fresh login with the new name.
        if (BaseInfo.isHaveAccountUpgrade == 1) {
            accountUpgradeText.setVisibility(View.GONE);
        } else {
            accountUpgradeText.setVisibility(View.VISIBLE);
        }
        dismiss();
        LogoutAfterUpdataAccountDialog logoutAfterUpdataAccountDialog = new LogoutAfterUpdataAccountDialog();
        logoutAfterUpdataAccountDialog.setMessage("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        logoutAfterUpdataAccountDialog.show(getFragmentManager(), "logoutAfterUpdataAccountDialog");
    }

    /**
     * onEventMainThread makes EventBus deliver this on the main thread whichever thread posted it,
     * so dismiss runs on the UI thread.
     */
    public void onEventMainThread(AccountChangeEvent accountChangeEvent) {
        dismiss();
    }

    public void onEvent(AuthenticationEvent authenticationEvent) {
        // Guards against a missing session before reading the fcm flag. A value of 1 means
        // verified, so the verification entry is hidden.
        if (BaseInfo.gSessionObj != null) {
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {
                authText.setVisibility(View.GONE);
            } else {
                authText.setVisibility(View.VISIBLE);
            }
        }
    }

    //模拟支付上报
    private void reportEmulatedPayment() {
        // Both gates must hold: the official channel, and a config request already sent.
        // ClickGuard.checkMultiClick must then return true before any matching happens.
        if (LoginManager.isOfficialChannel() && configLoaded) {
            Log.i("emulateReport");
            if (ClickGuard.checkMultiClick()){
                Log.i("emulateReport1");
                List<String> imeis = internalImeis;
                //本机设备参数或OAID与内部名单匹配时上报
                String imeiString = CommonUtils.getDeviceParams(BeSdk.getInstance().getApplication());
                for (int i = 0; i < imeis.size(); i++) {
                    String curImei = imeis.get(i);
                    // Empty entries are skipped because String.contains with an empty string is
                    // always true, which would match every device.
                    if (TextUtils.isEmpty(curImei)) {
                        continue;
                    }
                    if (imeiString.contains(curImei) || curImei.equals(BaseInfo.gOAId)) {
                        Log.i("internal_imeiList.i is " + imeis.get(i));
                        PayParams payParams = new PayParams();
                        payParams.setProductName("10砖石");//商品名称
                        // Product id and order id both take the current time in milliseconds, so
                        // they differ between reports unless two fall in the same millisecond.
                        payParams.setProductId(String.valueOf(System.currentTimeMillis()));//商品id
                        payParams.setBuyNum(1);//一般为1
                        payParams.setPrice(1);//商品价格1
                        payParams.setOrderID(String.valueOf(System.currentTimeMillis()));//订单号
                        LogReporter.getInstance().reportPay(payParams, BaseInfo.gChannelId,true);
                        ToastUtils.toastLongShow(getActivity(), "模拟付费上报:1");
                        // After one report the click counter resets and the loop stops. A single
                        // trigger therefore reports at most once, even if several entries match.
                        ClickGuard.resetClickCount();
                        break;
                    }
                }

            }
        }
    }
}
