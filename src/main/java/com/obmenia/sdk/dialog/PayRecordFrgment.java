/*
 * Shows the user's recharge records in a dialog with a month header and a running total. initView
 * wires the views and a list adapter, then loads the records with an empty date. Month changes
 * arrive as EventDoubleInt events over EventBus, and onEvent reloads with a year-dash-month
 * string. Each load posts the session id, username and date, then fills the header and replaces
 * the adapter's rows. EventBus registration spans onAttach to onDestroy.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.LoginManager;
import com.obmenia.demo.eventbus.EventDoubleInt;
import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ItemHolder;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayRecordResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class PayRecordFrgment extends BaseDialogFragment {

	private ImageView closeButton; //关闭
	private ListView recordListView; //充值记录
	/**
	 * Created in initView; each loadRecords response replaces its rows.
	 */
	protected CommonAdapter recordAdapter;
	private TextView dateView;
	private TextView moneyView;
	private Activity activity;
	private TextView titleView;
	private RelativeLayout recordLayout;
	private ImageView selectButton;

	/**
	 * Called when a fragment is first attached to its activity. onCreate(Bundle) will be called after this.
	 */
	@Override
	public void onAttach(Activity activity) {
		// Registered here and unregistered in onDestroy, so month events still reach the fragment
		// if its view is rebuilt.
		this.activity = activity;
		EventBus.getDefault().register(this);
		super.onAttach(activity);
	}

	/*通过月份加载充值记录列表*/
	private void loadRecords(String date) {

		// A null or empty date is sent as an empty string, as on the first load.
		HttpUtils.getInstance().postBASE_URL()
				.addDo("get_yb_list")
				.addParams("phpsessid", BeSdk.getInstance().getUser().getSessionId())
				.addParams("uname", BeSdk.getInstance().getUser().getUsername())
				.addParams("date", TextUtils.isEmpty(date) ? "" : date)
				.isShowprogressDia(mContext, true, "正在查询...")
				.build()
				.execute(new CallBackAdapter<PayRecordResult>(PayRecordResult.class) {

					@Override
					protected void onNext(PayRecordResult result) {
						Log.i("date : " + result.getDate());
						Log.i("money : " + result.getAllM());
						// The header changes only when the response carries a date, so an empty
						// date keeps the previous header while the rows are still replaced.
						if(!TextUtils.isEmpty(result.getDate())) {

							dateView.setText(result.getDate());
							moneyView.setText("累计充值￥" + result.getAllM());
						}
						recordAdapter.setDatas(result.getData());
					}
				});

	}

	/*销毁*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); //dialogfragment的生命周期onDestroy和onDestroyView都执行
	}

	@Override
	public String getLayoutId() {
		return "buer_dialog_pay_record";
	}

	@Override
	public void initView(View rootView) {
		dateView = (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_pay_record_date"));
		recordLayout = (RelativeLayout) rootView.findViewById(RUtils.addRInfo("id", "buer_rl_payrecord"));
		titleView =  (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		if(!LoginManager.isBuerChannel()) {
			if(titleView != null) {

			}
		}

		moneyView =  (TextView) rootView.findViewById(RUtils.addRInfo("id", "buer_pay_record_money"));
		moneyView.setTextColor(getResources().getColor(RUtils.addRInfo("color", "buer_input_text_hint_color")));

		recordListView = (ListView) rootView.findViewById(RUtils.addRInfo("id", "buer_lv_pay_record"));

		selectButton = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_img_select"));
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new selector is built on each tap and shown on the same fragment manager.
				SelectPayRecordDialog selectPayRecordDialog = new SelectPayRecordDialog();

				selectPayRecordDialog.show(getFragmentManager(), "selectPayRecordDialog");
			}
		});

		/* 初始化 按钮 */
		closeButton = (ImageView) rootView.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				dismiss();
			}
		});

		recordAdapter = new CommonAdapter<PayRecordResult.DataBean>(mContext, RUtils.addRInfo("layout", "buer_item_pay_record")) {

			@Override
			public void convert(ItemHolder holder, PayRecordResult.DataBean bean, int position, View view) {
				holder.setText(RUtils.addRInfo("id", "buer_pay_record_title"), bean.getPrdN());
				holder.setText(RUtils.addRInfo("id", "buer_pay_record_time"), bean.getDate());
				holder.setTextColor(RUtils.addRInfo("id", "buer_pay_record_time"), RUtils.addRInfo("color", "buer_input_text_hint_color"));
				// Appends ".00" to the raw amount, so an OiM of 30 shows as "￥30.00".
				holder.setText(RUtils.addRInfo("id", "buer_tv_pay_record_money"), "￥" + bean.getOiM()+".00");
			}
		};
		recordListView.setAdapter(recordAdapter);

		loadRecords("");
	}


	/*监听月份选择变化*/
	public void onEvent(EventDoubleInt event) {
	 	// The month is not zero-padded, so a single-digit month is sent as one digit after the
	 	// dash.
	 	loadRecords(event.getYear() + "-" + event.getMonth());
	}

}
