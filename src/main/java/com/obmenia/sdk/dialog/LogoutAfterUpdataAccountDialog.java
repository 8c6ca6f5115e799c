/*
 * Shows a non-cancelable prompt after an account's password is changed, counts down three seconds
 * on a Timer, then logs the user out through BeApi and closes itself. initView finds the views,
 * starts the once-per-second task and wires the back-to-login button, which takes the same logout
 * path at once. The timer field is shared by the tick task, the click handler and onDestroyView,
 * and whichever of them runs first cancels it. setMessage and setListener must be called before
 * the view is built, since initView reads message once and both logout paths read listener.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.callback.AccountChangeCallback;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改账号密码 登出提示
 */
public class LogoutAfterUpdataAccountDialog extends BaseDialogFragment {


    private TextView backLoginView;

    private TextView titleView;

    private TextView notifyView;

    private AccountChangeCallback listener;

    private String message;


    public void setMessage(String message){
        this.message = message;
    }

    public void setListener(AccountChangeCallback listener){
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_logout_afterupdataaccount";
    }

    private Timer timer = new Timer();
    /**
     * Seconds shown on the button; the tick task resets it to 3 once it passes zero.
     */
    private int countdown = 3;

    @Override
    public void initView(View view) {
        titleView = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        backLoginView = view.findViewById(RUtils.addRInfo("id", "buer_tv_back_login"));
        notifyView = view.findViewById(RUtils.addRInfo("id", "buer_tv_back_login_notify"));

        titleView.setText("修改密码");

        backLoginView.setText("返回登录("+countdown+"s)");
        try {
            // Runs at once and then every 1000 ms: the ticks show 3, 2, 1 and 0, and on the fourth
            // tick countdown drops to -1, so logout fires about three seconds after the dialog
            // opens.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Takes the value before decrementing, so the posted label shows the number
                    // for this tick even if the next tick runs first.
                    final int shown = countdown--;
                    // Label updates are posted because a TimerTask runs on the Timer's own thread,
                    // not the UI thread.
                    backLoginView.post(new Runnable() {
                        @Override
                        public void run() {
                            backLoginView.setText("返回登录(" + shown + "s)");
                        }
                    });
                    // The decrement and this check both run on the timer thread; only the label is
                    // posted. onDestroyView may already have cancelled and dropped the timer.
                    if (countdown < 0) {
                        countdown = 3;
                        if (timer != null) {
                            timer.cancel();
                        }
                        // The callback, logout and dismissal are posted to the UI thread through
                        // the view's message queue.
                        backLoginView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.onAccountChanged();
                                }
                                BeApi.getInstance().logout(getActivity());
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
            // If scheduling throws, the dialog closes without logging out.
            dismissAllowingStateLoss();
        }
        setCancelable(false);
        if(!TextUtils.isEmpty(message)){
            notifyView.setText(message);
        }
        backLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onAccountChanged();
                }
                BeApi.getInstance().logout(getActivity());
                dismissAllowingStateLoss();
                // Cancels the timer after a manual tap so the countdown cannot trigger a second
                // logout.
                if (timer != null){
                    timer.cancel();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (timer != null) {
                // Cancelled as well, so no tick outlives the view.
                timer.cancel();
                timer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sizing uses whichever side is longer: 1920x1080 landscape and 1080x1920 portrait
            // both give 864x672 px, which is 0.45 and 0.35 of 1920.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.45), (int) (dm.widthPixels * 0.35));
            } else {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.45), (int) (dm.heightPixels * 0.35));
            }
        }
    }
}
