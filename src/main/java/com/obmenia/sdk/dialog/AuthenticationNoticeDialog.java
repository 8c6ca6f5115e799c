/*
 * Shows a server-driven reminder about real-name verification, whose message and buttons come from
 * a HeartBeat object. That object is either parsed from JSON or assembled from a BaseData and
 * AuthenMsg pair. The static show method filters out each case where no popup is wanted, then adds
 * the fragment with the HeartBeat in its arguments. initView then reveals the listed buttons and
 * decides from them whether the reminder is forced. Clicks are dispatched by view tag and either
 * close the reminder, open AuthenticationDialog in forced or optional mode, or log the user out
 * and close the related dialogs; a static flag keeps at most one reminder pending until it is
 * dismissed.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AuthenMsg;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/*实名认证提醒窗口*/
@Keep
public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * These view fields are named after the layout ids used to find them in initView.
     */
    TextView buer_txt_authentication_content;

    LinearLayout buer_tv_tips_button;

    Button btn_wait_autonym;

    Button btn_submit_close_dialog;

    Button btn_autonym;

    Button btn_submit_logout;

    ImageView buer_iv_close_dia;
    TextView buer_tv_top_title;

    /**
     * True when the button list has neither a wait nor a close option; it is set in
     * setButtonContent and passed on to AuthenticationDialog when the user chooses to verify.
     */
    private boolean isForce = false;
    /**
     * A class-wide guard checked first in the static show; it is set just before the fragment is
     * added and cleared in onDismiss.
     */
    private static boolean isShowing = false;

    @Keep
    public AuthenticationNoticeDialog getInstance() {
        return new AuthenticationNoticeDialog();
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_authenticationnotice_n";
    }

    @Override
    public void initView(View view) {
        // Never cancelable by back press or outside tap, and the close icon is hidden, so the only
        // exits are the buttons.
        setCancelable(false);
        buer_tv_top_title =(TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_top_title"));
        buer_tv_top_title.setText("温馨提示");
        buer_txt_authentication_content = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_txt_authentication_content"));
        if (buer_txt_authentication_content != null) {
            buer_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        buer_tv_tips_button= (LinearLayout) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_tips_button"));
        buer_iv_close_dia= (ImageView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_iv_close_dia"));
        buer_iv_close_dia.setVisibility(View.INVISIBLE);
        btn_wait_autonym = (Button) view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_wait_autonym"));
        btn_autonym = (Button) view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_autonym"));
        btn_submit_logout = (Button) view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_logout"));
        btn_submit_close_dialog = (Button) view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_close_dialog"));

        // Tags use the same strings as the sm_buttons entries matched in setButtonContent, and
        // onClick switches on them, so a tag and its case label must stay equal.
        btn_wait_autonym.setTag("btn_wait_autonym");
        btn_autonym.setTag("btn_autonym");
        btn_submit_logout.setTag("btn_submit_logout");
        btn_submit_close_dialog.setTag("btn_submit_close_dialog");

        btn_wait_autonym.setOnClickListener(this);
        btn_autonym.setOnClickListener(this);
        btn_submit_logout.setOnClickListener(this);
        btn_submit_close_dialog.setOnClickListener(this);
        //根据后台的内容设置按钮和提示文字
        if (getArguments() != null) {
            HeartBeat heartBeat = (HeartBeat) getArguments().getSerializable("heartBeat");
            setButtonContent(heartBeat.getInfo().getSm_buttons(), heartBeat.getInfo().getSm_message());
        }

    }

    private void reSetButton() {
        btn_wait_autonym.setVisibility(View.GONE);
        btn_autonym.setVisibility(View.GONE);
        btn_submit_logout.setVisibility(View.GONE);
        btn_submit_close_dialog.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View view) {
        // Only the four tagged buttons get this listener, so the tag is not null here.
        switch ((String) view.getTag()) {
            case "btn_wait_autonym":
                dismissAllowingStateLoss();
                break;
            case "btn_autonym":
                AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                if (authenticationDialog.isAdded() && authenticationDialog.isVisible() && getFragmentManager().findFragmentByTag("authenticationDialog") != null) {
                    if (!isForce) {
                        authenticationDialog.setOptional();
                    } else {
                        authenticationDialog.setForced();
                    }
                    dismissAllowingStateLoss();
                    break;
                }
                // A forced reminder opens AuthenticationDialog non-cancelable, with logout when it
                // is closed; otherwise the empty bundle leaves it optional.
                Bundle bundle = new Bundle();
                if (isForce) {
                    bundle.putBoolean("logoutAfterClose", true);
                    bundle.putBoolean("canClose", false);

                }
                authenticationDialog.setArguments(bundle);
                // Shown before this reminder is dismissed, through the override that sets
                // AuthenticationDialog's static showing flag.
                authenticationDialog.show(getFragmentManager(), "authenticationDialog");
                dismissAllowingStateLoss();
                break;
            case "btn_submit_logout":
                // Same logout sequence as AuthenticationDialog.logoutGame, but it runs immediately
                // with no second-press guard and also dismisses any open authentication dialog.
                BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
                SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false); //清除自动登录的标志

                if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                    ControlCenter.getInstance().getAuthenticationCallback().onFail();
                }
                dismissAllowingStateLoss();
                final DialogFragment authenticationFragment = (DialogFragment) getFragmentManager().findFragmentByTag("authenticationDialog");
                if (authenticationFragment != null) {
                    authenticationFragment.dismissAllowingStateLoss();
                }
                FragmentManager fragmentManager = getFragmentManager();


                AccountDialog accountDialog = (AccountDialog) fragmentManager
                        .findFragmentByTag("accountDialog");
                if (accountDialog != null) {
                    accountDialog.dismissAllowingStateLoss();
                }
                UserCenterDialog userCenterDialog = (UserCenterDialog) fragmentManager
                        .findFragmentByTag("userCenterDialog");
                if (userCenterDialog != null) {
                    userCenterDialog.dismissAllowingStateLoss();
                }
                break;
            case "btn_submit_close_dialog":
                dismissAllowingStateLoss();
                break;
            default:
                break;

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing both flags lets the next static show add a new reminder, and keeps a reused
        // instance from staying forced.
        isShowing = false;
        isForce = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Keep
    public static boolean openFCM(final Activity activity, String heartBeat) {
        boolean useHeart = true;
        if (!TextUtils.isEmpty(heartBeat)) {
            try {
                HeartBeat heart = JsonUtils.fromJson(heartBeat, HeartBeat.class);
                if (heart.getInfo() != null) {
                    useHeart = heart.getInfo().getUse_heart() == 1 ? true : false;
                }
                AuthenticationNoticeDialog.show(activity, heart);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return useHeart;
    }

    /**
     * Adapts the two response objects into a HeartBeat so both entry points share show's
     * filtering; nothing happens when either argument is null.
     */
    public static <T extends BaseData, D extends AuthenMsg> void openFCM(final Activity activity, T data, D msg) {
        if (data != null && msg != null) {
            HeartBeat heartBeat = makeHeartBeat(data, msg);
            AuthenticationNoticeDialog.show(activity, heartBeat);
        }

    }

    /**
     * ret and msg come from data, while is_sm_pop, sm_message and sm_buttons come from msg;
     * use_heart is left unset.
     */
    private static <T extends BaseData, D extends AuthenMsg> HeartBeat makeHeartBeat(T data, D msg) {
        HeartBeat heartBeat = new HeartBeat();
        heartBeat.setRet(data.getRet());
        heartBeat.setMsg(data.getMsg());
        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(msg.getIs_sm_pop());
        infoBean.setSm_message(msg.getSm_message());
        infoBean.setSm_buttons(msg.getSm_buttons());
        heartBeat.setInfo(infoBean);

        return heartBeat;
    }


    /**
     * Checks run in order and any failure returns silently: a reminder already pending, missing
     * activity or info, a finishing activity, AuthenticationDialog showing, a verified session
     * offered verify or wait buttons, ret other than 100002 or 1, is_sm_pop not 1, and an empty
     * button list or message.
     */
    private static void show(final Activity activity, HeartBeat heartBeat) {
        if (isShowing) {
            return;
        }
        if (heartBeat == null || activity == null || activity.isFinishing() || heartBeat.getInfo() == null) {
            return;
        }

        if (AuthenticationDialog.isShowing()) {
            return;
        }
        //已实名认证时不再显示认证相关的提醒
        if (BaseInfo.gSessionObj != null && BaseInfo.gSessionObj.getInfo() != null) {
            // A verified user (fcm 1) still gets reminders whose buttons contain neither
            // btn_autonym nor btn_wait_autonym.
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1 && heartBeat.getInfo().getSm_buttons() != null) {
                if (heartBeat.getInfo().getSm_buttons().contains("btn_autonym") || heartBeat.getInfo().getSm_buttons().contains("btn_wait_autonym")) {
                    return;
                }
            }
        }

        if (heartBeat.getRet() != 100002 && heartBeat.getRet() != 1) {
            return;
        }

        if (heartBeat.getInfo().getIs_sm_pop() != 1) { //不弹窗
            return;
        }

        if (heartBeat.getInfo().getSm_buttons() == null || heartBeat.getInfo().getSm_buttons().size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(heartBeat.getInfo().getSm_message())) {
            return;
        }
        isShowing = true;
        AuthenticationNoticeDialog noticeDialog = new AuthenticationNoticeDialog();
        Log.i("新创建authenticationNoticeDialogn");

        Bundle bundle = new Bundle();
        bundle.putSerializable("heartBeat", heartBeat);
        noticeDialog.setArguments(bundle);
        // Added through a transaction with commitAllowingStateLoss rather than
        // DialogFragment.show, so adding it does not throw after the activity has saved its state;
        // isShowing is already true by this point.
        activity.getFragmentManager().beginTransaction().add(noticeDialog, "authenticationNoticeDialog").commitAllowingStateLoss();


    }

    /**
     * Example: ["btn_autonym", "btn_submit_logout"] has no wait or close entry, so isForce becomes
     * true and only those two buttons are made visible; unknown names are skipped. An empty msg
     * keeps the layout's own text.
     */
    private void setButtonContent(List<String> buttons, String msg) {
        if (buttons.size() > 0) {
            if (buttons.contains("btn_wait_autonym") || buttons.contains("btn_submit_close_dialog")) {
                isForce = false;
            } else {
                isForce = true;
            }

            for (String item : buttons) {
                if (item.equals("btn_wait_autonym")) {
                    btn_wait_autonym.setVisibility(View.VISIBLE);
                } else if (item.equals("btn_autonym")) {
                    btn_autonym.setVisibility(View.VISIBLE);
                } else if (item.equals("btn_submit_logout")) {
                    btn_submit_logout.setVisibility(View.VISIBLE);
                } else if (item.equals("btn_submit_close_dialog")) {
                    btn_submit_close_dialog.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            buer_txt_authentication_content.setText(msg);
        }
    }


    private HeartBeat test() {
        HeartBeat bean = new HeartBeat();
        bean.setRet(1);
        bean.setMsg("測試非強制信息");
        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(1);
        List<String> list = new ArrayList<>();
        list.add("btn_wait_autonym");
        list.add("btn_submit_close_dialog");
        infoBean.setSm_buttons(list);
        infoBean.setSm_message("測試內容測試內容測試內容測試內容測試內容測試內容測試內容");
        bean.setInfo(infoBean);
        bean.setRet(1);
        return bean;
    }

}
