/*
 * A full-screen transparent popup showing a logging-in message with the account name and a
 * switch-account button, which runs a countdown of about two seconds once shown. A java.util.Timer
 * posts ticks to a Handler, which counts down remaining time. When the time passes zero, the
 * Handler stops the timer, dismisses the popup and calls the listener's onTimeout. Pressing the
 * button or dismissing cancels both the timer and any queued tick.
 */
package com.obmenia.sdk.loading;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.dialog.callback.LoadingListener;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.DensityUtils;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Function:切换账号登录中
 */
public class AccountLoadingPopup extends PopupWindow implements View.OnClickListener{

	private Activity activity;
	private View contentView;
	private TextView loadingText;
	private Button switchButton;
	private String accountName = "";
	private LoadingListener listener;
	/**
	 * Reset to 2000 by startTimer, and each tick subtracts 1000.
	 */
	private long remainingMillis = 1000L * 2;
	private Timer timer;
	private TimerTask timerTask;
	private boolean dismissOnTimeout = true;

	public AccountLoadingPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		initView();
	}

	public void setListener(LoadingListener listener) {
		this.listener = listener;
	}

	private void stopTimer() {
		try {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("stopTimer:" + e.getMessage());
		}
	}

	private void initView() {
		contentView = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", "buer_pop_swiaccountloading"), null);
		accountName = RUtils.getStringKeyForValue(activity,"buer_account");

		switchButton = contentView.findViewById(RUtils.addRInfo("id", "buer_btn_swi_account"));
		switchButton.setVisibility(View.VISIBLE);
		switchButton.setOnClickListener(this);
		loadingText = contentView.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
		loadingText.setText("亲爱的" + accountName + "，登录中");
		setFocusable(false);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(contentView);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void show() {
		// Skipped when the popup is already showing or the activity is finishing. A showAtLocation
		// failure is only printed, and the countdown still starts.
		if (isShowing() || activity.isFinishing()){
			return;
		}
		try {
			// Anchored to the decor view at top center, offset 10 dp down after conversion to
			// pixels.
			showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(activity, 10.0F));
		} catch (Exception e){
			e.printStackTrace();
		}
		startTimer();
	}
	
	public void startTimer(){
		remainingMillis = 1000L * 2;
		timer = new Timer();
	        timerTask = new TimerTask() {
					@Override
					public void run() {
						timerHandler.sendEmptyMessage(1);
					}
				};
	        // The first tick fires immediately, then one follows every second. The value goes from
	        // 2000 to 1000, then to 0, and only the third tick, at about 2 s, goes below zero and
	        // times out.
	        timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created this popup.
	 * Timer ticks arrive on the timer thread and are handed over through this Handler.
	 */
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			remainingMillis = remainingMillis - 1000;
			Log.i("startTimer","startTimer"+remainingMillis);
			if(remainingMillis < 0){
				stopTimer();
				if (activity != null && dismissOnTimeout){
					dismiss();
				}
				if(listener!=null){
					listener.onTimeout();
				}
			}
		}
	};

	@Override
	public void dismiss() {
		// Stops the countdown too, with a tick already posted, so no timeout follows a dismissed popup.
		stopTimer();
		timerHandler.removeMessages(1);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Stopping the timer first means no new tick is scheduled while the listener runs. Dismiss
		// then also clears any tick already queued.
		stopTimer();
		if(listener!=null){
			listener.onSwitchAccount();
		}
		dismiss();
	}
}
