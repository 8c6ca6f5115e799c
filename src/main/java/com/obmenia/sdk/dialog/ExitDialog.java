/*
 * Asks the player to confirm leaving. Confirm reports 660, hides the floating view and finishes
 * the host activity. Cancel reports 650, and both buttons dismiss the dialog.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.floatView.FloatViewManager;
import com.obmenia.sdk.utils.RUtils;

public class ExitDialog extends BaseDialogFragment {
	private Button confirmButton;
	private Button cancelButton;

	@Override
	public String getLayoutId() {
		return "buer_exit_fragment";
	}

	@Override
	public void initView(View v) {
		confirmButton = (Button) v.findViewById(RUtils.addRInfo("id",
				"buer_exit_sure"));
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips reporting and finishing when there is no host activity or it is already
				// finishing, but the dismiss below still runs.
				if (getActivity() != null && !getActivity().isFinishing()) {
					LogReporter.getInstance().report(
							"660");
					FloatViewManager.getInstance().hide();
					getActivity().finish();
				}
				dismiss();
			}
		});
		cancelButton = (Button) v.findViewById(RUtils.addRInfo("id",
				"buer_exit_cencal"));
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogReporter.getInstance().report(
						"650");
				dismiss();
			}
		});

		((TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title")))
				.setText("温馨提示");
	}

}
