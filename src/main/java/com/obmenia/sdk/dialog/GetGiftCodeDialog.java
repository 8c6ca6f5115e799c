/*
 * Shows a gift code and copies it to the clipboard. The code given to the constructor is stored in
 * the arguments and read back in initView, so an instance re-created through the no-argument
 * constructor shows the same code. Copy puts the code in a plain-text clip labelled "kkk",
 * confirms with a toast and dismisses; close just dismisses.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.connect.LoginManager;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

@SuppressLint("ValidFragment")
public class GetGiftCodeDialog extends BaseDialogFragment implements OnClickListener {
	private ImageView closeButton;
	private TextView  titleText;
	private String code;
	private TextView giftCodeText;
	private Button copyButton;

	/** For the framework's re-creation: the code comes back from the arguments. */
	public GetGiftCodeDialog() {
	}

	public GetGiftCodeDialog(String code) {
		this.code = code;
		Bundle args = new Bundle();
		args.putString("code", code);
		setArguments(args);
	}

	@Override
	public String getLayoutId() {
		return "buer_dialog_getgift_code";
	}

	@Override
	public void initView(View v) {
		// The arguments are the single source here. This replaces the value the constructor set,
		// which is what makes re-creation work.
		code = getArguments().getString("code");
		closeButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		closeButton.setOnClickListener(this);
		giftCodeText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_giftcode"));
		giftCodeText.setText(code);
		copyButton = (Button) v.findViewById(RUtils.addRInfo("id", "buer_getgiftcode_copy"));
		copyButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Logs the code before it is placed on the clipboard.
				Log.i("acme_getgiftcode_copy", "code="+code);
				ClipboardManager clipboard = (ClipboardManager) (mContext.getSystemService(Context.CLIPBOARD_SERVICE)); 
				// Replaces whatever primary clip the system clipboard held with the code.
				clipboard.setPrimaryClip(ClipData.newPlainText("kkk", code)); 

				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				dismiss();
			}

		});
		titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		titleText.setText("礼包");
		if(!LoginManager.isOwnChannel()){
		}
		
	}

	/**
	 * Only the close button is registered with this listener, because copy has its own, so any
	 * call here dismisses.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
		
	}
	
}
