/*
 * Shows a customer-service contact dialog with four entries (phone call, QQ chat, QQ group and an
 * online web page), driven by a "kf" response that is fetched as soon as the view is built.
 * initView wires every entry to onClick and then starts loadCustomerServiceInfo. On success,
 * applyKfResult stores the result in kfResult and fades out and removes each entry whose value is
 * empty or "0", while the other entries stay visible. onClick reads kfResult again, so a click
 * that comes before the response arrives only shows a data-error toast. Entry clicks, but not
 * close, report a LogReporter code before acting.
 */
package com.obmenia.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.animation.AnimatorEndListener;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.KfResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactCustomerServicesDialog extends BaseDialogFragment implements
		OnClickListener {
	private TextView addQqText;
	private TextView addQqGroupView;
	private TextView callPhoneText;
	private TextView contactHintText;
	private ImageView closeButton;
	/**
	 * Stays null until the "kf" request succeeds, so every click handler checks it before reading
	 * info.
	 */
	private KfResult kfResult;
	private RelativeLayout onlineLayout;
	private ImageView onlineRedDot;

	@Override
	public String getLayoutId() {
		return "buer_dialog_contact_customer";
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void initView(View v) {
		((TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title")))
				.setText("联系客服");
		closeButton = (ImageView) v.findViewById(RUtils.addRInfo("id",
				"buer_iv_close_dia"));
		closeButton.setOnClickListener(this);
		callPhoneText = (TextView) v.findViewById(RUtils.addRInfo("id",
				"buer_tv_call_phone"));
		callPhoneText.setOnClickListener(this);
		addQqText = (TextView) v.findViewById(RUtils.addRInfo("id",
				"buer_tv_add_qq"));
		addQqText.setOnClickListener(this);
		onlineLayout = (RelativeLayout) v.findViewById(RUtils.addRInfo("id",
				"buer_rl_contact_online"));
		onlineLayout.setOnClickListener(this);
		onlineRedDot = (ImageView) v.findViewById(RUtils.addRInfo("id",
				"buer_iv_contact_online_reddot"));
		addQqGroupView = (TextView) v.findViewById(RUtils.addRInfo("id",
				"buer_tv_add_qq_group"));
		addQqGroupView.setOnClickListener(this);
		onInflateFinishReport(v, "540");
		// Runs after all views and listeners are bound, so the callback can touch every view field
		// without null checks.
		loadCustomerServiceInfo();
	}

	private void loadCustomerServiceInfo() {
		// Shows a progress dialog while the request runs, and both callbacks cancel it. On error
		// nothing else changes, so the entries keep their layout state and kfResult stays null.
		HttpUtils.getInstance().postBASE_URL().addDo("kf").isShowprogressDia(mContext, true, "正在请求数据").build()
				.execute(new CallBackAdapter<KfResult>(KfResult.class) {

					@Override
					protected void onErrorAfterToast(int ret, String errorMsg,
							String requestId) {
						LoadingDialog.cancelDialogForLoading();

					}

					@Override
					protected void onNext(KfResult result) {
						LoadingDialog.cancelDialogForLoading();
						applyKfResult(result);

					}

				});
	}

	private void applyKfResult(KfResult kfResult) {
		// Kept so that onClick can build its intents from the same response that decided
		// visibility.
		this.kfResult = kfResult;

		// Entries without a usable value ("0" or empty) fade out and are removed
		if (TextUtils.isEmpty(kfResult.getInfo().getPyq_url())
				|| kfResult.getInfo().getPyq_url().equals("0")) {

			// Disabled before the 300 ms fade starts, so the half-transparent entry cannot take a
			// click while it disappears.
			addQqGroupView.setEnabled(false);
			final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(addQqGroupView,
					"alpha", new float[] { 1, 0 }).setDuration(300);
			// Sets GONE only after alpha reaches 0, so the layout collapses once the fade ends.
			// The listener removes itself so it runs a single time.
			fadeOut.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					addQqGroupView.setVisibility(View.GONE);
					fadeOut.removeListener(this);
				}
			});
			fadeOut.start();

		} else {
			// Persists the group value under "QQ_GROUP" only when it is usable, so an empty or "0"
			// value never overwrites a stored one.
			SPUtils.put(BeSdk.getInstance().getApplication(), "QQ_GROUP",
					kfResult.getInfo().getPyq_url());
			addQqGroupView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(kfResult.getInfo().getKfq())
				|| kfResult.getInfo().getKfq().equals("0")) {
			addQqText.setEnabled(false);

			ObjectAnimator.ofFloat(addQqText, "alpha",
					new float[] { 1, 0 }).setDuration(300).start();

			final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(addQqText, "alpha",
					new float[] { 1, 0 }).setDuration(300);
			fadeOut.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					addQqText.setVisibility(View.GONE);
					fadeOut.removeListener(this);
				}
			});
			fadeOut.start();

		} else {
			addQqText.setVisibility(View.VISIBLE);
		}

		// The kft value is the number that onClick later dials as a "tel:" URI.
		if (TextUtils.isEmpty(kfResult.getInfo().getKft())
				|| kfResult.getInfo().getKft().equals("0")) {

			callPhoneText.setEnabled(false);
			final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(callPhoneText,
					"alpha", new float[] { 1, 0 }).setDuration(300);

			fadeOut.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					callPhoneText.setVisibility(View.GONE);
					fadeOut.removeListener(this);
				}
			});
			fadeOut.start();
		} else {
			callPhoneText.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(kfResult.getInfo().getContactURL())
				|| kfResult.getInfo().getContactURL().equals("0")) {

			onlineLayout.setEnabled(false);
			final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(onlineLayout, "alpha",
					new float[] { 1, 0 }).setDuration(300);
			fadeOut.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					onlineLayout.setVisibility(View.GONE);
					fadeOut.removeListener(this);
				}
			});
			fadeOut.start();
		
			// With an unusable URL, the red dot is hidden only when the caller passed isRedPoint
			// false. With no arguments it keeps its layout visibility, inside a layout that is
			// being removed.
			Bundle arguments = getArguments();
			if (arguments != null && !arguments.getBoolean("isRedPoint")) {
				onlineRedDot.setVisibility(View.GONE);
			}
		} else {
			onlineLayout.setVisibility(View.VISIBLE);
			Bundle arguments = getArguments();
			// The dot is shown only when the caller explicitly passed isRedPoint true. Otherwise
			// it keeps its layout visibility.
			if (arguments != null && arguments.getBoolean("isRedPoint")) {
				onlineRedDot.setVisibility(View.VISIBLE);
			}

		}

	}



	@Override
	public void onClick(View v) {

		if (v == callPhoneText) {
			LogReporter.getInstance()
					.report("550");

			try {

				// This checks only for null or empty, so "0" passes here. That entry was already
				// disabled in applyKfResult.
				if (kfResult == null || kfResult.getInfo() == null
						|| TextUtils.isEmpty(kfResult.getInfo().getKft())) {
					ToastUtils.toastShow(mContext, "数据异常");
					return;
				}

				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + kfResult.getInfo().getKft()));
				// NEW_TASK lets the dialer start as its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				// The same intent is queried after startActivity, and 560 is reported only when at
				// least one activity can handle it. If startActivity throws, this step is never
				// reached.
				List<ResolveInfo> infoList = getActivity().getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_ALL);
				if (infoList != null && infoList.size() > 0) {
					LogReporter.getInstance().report(
							"560");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Intent.ACTION_DIAL:  " + e.getMessage().toString());
				// Any exception in this block, including a device with no dialer, ends in this
				// toast.
				ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");

			}

		} else if (v == addQqText) {
			LogReporter.getInstance()
					.report("570");

			try {

				if (kfResult == null || kfResult.getInfo() == null
						|| TextUtils.isEmpty(kfResult.getInfo().getKfq_url())) {
					ToastUtils.toastShow(mContext, "数据异常");
					return;
				}

				// Opens the kfq_url value, while applyKfResult decided visibility from kfq. Both
				// must be set for this entry to work.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(kfResult.getInfo().getKfq_url()));
				startActivity(intent);
				List<ResolveInfo> infoList = getActivity().getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_ALL);
				if (infoList != null && infoList.size() > 0) {
					LogReporter.getInstance().report(
							"580");
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
			}

		} else if (v == onlineLayout) {
			LogReporter.getInstance().report(
					"610");
			if (kfResult == null || kfResult.getInfo() == null
					|| TextUtils.isEmpty(kfResult.getInfo().getContactURL())) {
				ToastUtils.toastShow(mContext, "数据异常");
				return;
			}
			// Hides this dialog's dot and posts RedDotEvent(false) so that EventBus subscribers
			// can clear their own dots.
			onlineRedDot.setVisibility(View.GONE);
			EventBus.getDefault().post(new RedDotEvent(false));
			// Starts the web page through mContext, with the "url" extra and the report code "620"
			// passed as "action".
			mContext.startActivity(new Intent(mContext,CommonWebActivity.class).putExtra("url", kfResult.getInfo().getContactURL()).putExtra("action", "620"));

		} else if (v == addQqGroupView) {
			LogReporter.getInstance()
					.report("590");
			openQqGroup();
		} else if (v == closeButton) {
			dismiss();
		}

	}

	/**
	 * Opens the group link as an implicit intent carrying only a data URI. Any failure to start an
	 * activity, such as no handler, becomes the not-installed toast. The URL is not checked for
	 * empty here.
	 */
	private void openQqGroup() {

		if (kfResult == null || kfResult.getInfo() == null) {
			ToastUtils.toastShow(mContext, "数据异常");
			return;
		}

		Intent intent = new Intent();
		intent.setData(Uri.parse(kfResult.getInfo().getPyq_url()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
		}
	}
}
