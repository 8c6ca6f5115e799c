/*
 * Collects a real name and an ID number, posts them to the server's setFcm action, and on success
 * marks the session as verified and notifies listeners. Arguments read in initView decide whether
 * the dialog is forced. A forced dialog cannot be cancelled, and its close button goes through
 * logoutGame. An optional one reports failure to the authentication callback and closes. A static
 * flag, set in show and cleared in onDismiss, lets other dialogs check whether one is on screen,
 * and the sex digit of the submitted ID is parsed locally and added to the success data.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.demo.eventbus.AuthenticationEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickGuard;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注释：认证窗口
 */
public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeView;
    private CustomEditText authInput;
    private CustomEditText idCardInput;
    private Button submitButton;
    private TextView titleView;
    private String idCard;
    /**
     * Shared by all instances, so it reflects whichever authentication dialog was last shown or
     * dismissed; it is only set when display goes through the show override below.
     */
    private static boolean showing = false;
    private boolean logoutAfterClose = false; //每次进入界面需要更新logout参数，只有在认证框关掉和点击认证成功后这个参数清空
    /**
     * Applied through setCancelable in initView, but only when an arguments bundle is present;
     * false blocks back-press and outside-tap dismissal.
     */
    private boolean canClose = true;

    /**
     * Changes only the two fields and not setCancelable; initView overwrites both from the
     * arguments, so calls made before the view is built do not persist.
     */
    public void setForced() {
        logoutAfterClose = true;
        canClose = false;
    }

    public void setOptional() {
        logoutAfterClose = false;
        canClose = true;
    }


    public static boolean isShowing() {
        return showing;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_authentication";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        // Defaults give an optional dialog; a bundle without canClose stays closable, and a
        // missing logoutAfterClose key reads as false.
        logoutAfterClose = false;
        canClose = true;
        if (getArguments() != null) {
            logoutAfterClose = getArguments().getBoolean("logoutAfterClose");
            canClose = getArguments().getBoolean("canClose", true);
            setCancelable(canClose);
        }

        Log.i("logoutAfterClose is " + logoutAfterClose);
        // Views are resolved by their id name through RUtils.addRInfo.
        closeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeView.setOnClickListener(this);
        authInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_authentication"));
        idCardInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_input_id"));
        submitButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_submit"));
        submitButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("实名验证");

        onInflateFinishReport(view, "350");
    }

    /**
     * True when either flag says forced, so a dialog that only blocks closing counts as forced
     * even if it would not log out.
     */
    public boolean isForced() {
        return logoutAfterClose || !canClose;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set after super.show, which commits a fragment transaction, so it can be
        // true slightly before the dialog is actually on screen.
        super.show(manager, tag);
        showing = true;
    }


    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // Forced mode never dismisses directly; logoutGame decides whether this press logs out
            // or only warns.
            if (logoutAfterClose) {
                logoutGame();
            } else {
                if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                    ControlCenter.getInstance().getAuthenticationCallback().onFail();
                }
                dismissAllowingStateLoss();
            }

        } else if (v == submitButton) {
            // Each empty field shows its own hint as the toast and stops before any request is
            // made; only emptiness is checked here.
            if (TextUtils.isEmpty(authInput.getText())) {
                ToastUtils.toastShow(mContext, authInput.getHint() + "");
                return;
            }

            if (TextUtils.isEmpty(idCardInput.getText())) {
                ToastUtils.toastShow(mContext, idCardInput.getHint() + "");
                return;
            }


            LogReporter.getInstance().report("360");

            // The user name comes from the logged-in user and a progress dialog is shown while
            // waiting; idCard is assigned inside the chain so onNext can parse the same trimmed
            // value later.
            HttpUtils.getInstance().postBASE_URL().addDo("setFcm").addParams("uname", BeSdk.getInstance().getUser().getUsername()).isShowprogressDia(mContext, true)
                    .addParams("idcard", idCard = idCardInput.getText().toString().trim())
                    .addParams("truename", authInput.getText().toString().trim()).build()
                    .execute(new CallBackAdapter<FcmData>(FcmData.class) {
                        @Override
                        protected void onNext(FcmData response) {
                            // A reply without info is ignored, which leaves the dialog open with
                            // no message.
                            if (response != null && response.getInfo() != null) {
                                // Updates the shared session so later checks, such as the fcm == 1
                                // test in AuthenticationNoticeDialog.show, treat the user as
                                // verified.
                                BaseInfo.gSessionObj.getInfo().setFcm(1);
                                BaseInfo.gSessionObj.getInfo().setAdult(response.getInfo().getAdult());
                                EventBus.getDefault().post(new AuthenticationEvent());
                                ToastUtils.toastShow(mContext, "认证成功");
                                if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                                    FcmData.FcmDataInfo data = response.getInfo();
                                    try {
                                        // Index 1 of parseIdCard is "1" or "2"; when the ID did
                                        // not match a known form it is empty, parseInt throws, and
                                        // sex is simply left unset.
                                        data.setSex(Integer.parseInt(parseIdCard(idCard)[1]));
                                    } catch (Exception e) {
                                    }
                                    ControlCenter.getInstance().getAuthenticationCallback().onSuccess(response.getInfo());
                                }
                                dismiss();
                            }
                        }


                        @Override
                        protected void onError(int errorType, String msg, String url) {
                            // The error text from the callback is shown as-is, and the dialog
                            // stays open for another attempt.
                            super.onError(errorType, msg, url);
                            ToastUtils.toastShow(mContext, msg);
                        }
                    });
        }
    }

    /**
     * Called only in forced mode. When ClickGuard.isWithinInterval(2000) is false, the press only
     * shows a toast warning that closing again will log out. When it is true, the guard is reset
     * and the logout runs: the SDK reports CODE_LOGOUT_SUCCESS, auto-login is turned off, the
     * callback gets onFail, and this dialog plus the account and user-center dialogs are
     * dismissed.
     */
    private void logoutGame() {
        if (ClickGuard.isWithinInterval(2000)) {
            ClickGuard.reset();

            BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
            SPUtils.put(BeSdk.getInstance().getApplication(), "isautologin", false); //清除自动登录的标志
            logoutAfterClose = false;
            if (ControlCenter.getInstance().getAuthenticationCallback() != null) {
                ControlCenter.getInstance().getAuthenticationCallback().onFail();
            }
            dismissAllowingStateLoss();
            // The manager is read after dismissAllowingStateLoss, which only commits a removal
            // transaction, so it is still reachable for the tag lookups.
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
        } else {
            ToastUtils.toastShow(getActivity(), "游戏强制实名认证，再关闭将会注销游戏");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting here keeps a reused instance from carrying forced state, and clears the
        // class-wide showing flag that AuthenticationNoticeDialog.show checks.
        logoutAfterClose = false;
        canClose = true;
        showing = false;
    }


    /**
     * Returns {age, sex} as strings, both empty when the number is neither 15 digits nor 17 digits
     * followed by a digit or X. Sex is the parity of the sequence digit, with odd giving "1" and
     * even giving "2"; age is only the difference of years, with month and day ignored.
     */
    private String[] parseIdCard(String idCard) {
        //年龄
        String age = "";
        //性别
        String sex = "";

        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        int currentYear = cal.get(Calendar.YEAR);

        String year;
        Pattern pattern = Pattern.compile("^\\d{15}$|^\\d{17}[\\dxX]$");
        Matcher match = pattern.matcher(idCard);
        if (match.matches()) {
            if (idCard.length() == 18) {
                // In the 18-digit form, group 1 is digits 7-10 (the four-digit year) and group 2
                // is digit 17; a 17th digit of 4 gives 4 % 2 = 0, so "0", which is later turned
                // into "2".
                pattern = Pattern.compile("\\d{6}(\\d{4})\\d{6}(\\d{1})[\\dxX]{1}");
                match = pattern.matcher(idCard);
                if (match.matches()) {
                    year = match.group(1);
                    age = String.valueOf(currentYear - Integer.parseInt(year));
                    sex = "" + Integer.parseInt(match.group(2)) % 2;
                }
            } else if (idCard.length() == 15) {
                // The 15-digit form carries a two-digit year in digits 7-8 and the sex digit last.
                pattern = Pattern.compile("\\d{6}(\\d{2})\\d{6}(\\d)");
                match = pattern.matcher(idCard);
                if (match.matches()) {
                    year = match.group(1);
                    int yearInt = Integer.parseInt(year);
                    // Two-digit years are pivoted at 2020: 15 becomes 2015, while 30 becomes 2030,
                    // which exceeds 2020 and so drops to 1930.
                    yearInt += 2000;
                    if (yearInt > 2020) {
                        yearInt -= 100;
                    }

                    age = String.valueOf(currentYear - yearInt);
                    sex = "" + Integer.parseInt(match.group(2)) % 2;
                }
            }
        }

        // Maps even to "2" so the result uses 1 and 2 rather than 1 and 0, the value the caller
        // passes to setSex.
        if ("0".equals(sex)) {
            sex = "2";
        }

        //最后返回值  年龄，性别
        return new String[]{age, sex};
    }
}
