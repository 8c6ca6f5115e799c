/*
 * Hosts two child fragments, a gift list and a number case, in one frame and switches between them
 * with a radio group. onCreate builds or recovers them through the child fragment manager, and
 * initView checks the gift radio and clears a pending gift notification. onCheckedChanged shows
 * the selected fragment and hides the other in one transaction, and the close button dismisses.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.obmenia.connect.LoginManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.service.GiftNotifyThread;
import com.obmenia.sdk.utils.RUtils;

public class GiftBagDialog extends BaseDialogFragment implements OnClickListener, OnCheckedChangeListener {
	private RadioGroup giftTypeGroup;
	private RadioButton selectGiftRadio;
	private ImageView closeButton;
	private TextView  titleText;
	private FrameLayout giftContentLayout;
	private GiftBagFragment giftBagFragment;
	private NumberCaseFrgment numberCaseFragment;
	private RadioButton caseNumberRadio;
	
	@Override
	public String getLayoutId() {
		return "buer_dialog_gift_bag";
	}	

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void initView(View v) {
		
		giftTypeGroup = (RadioGroup) v.findViewById(RUtils.addRInfo("id", "buer_rg_select_gift"));
		giftTypeGroup.setOnCheckedChangeListener(this);
		selectGiftRadio = (RadioButton) v.findViewById(RUtils.addRInfo("id", "buer_rb_select_gift"));
		caseNumberRadio = (RadioButton) v.findViewById(RUtils.addRInfo("id", "buer_rb_select_case_number"));
		// The listener is attached first, so if this call changes the checked state,
		// onCheckedChanged runs and shows the gift fragment.
		selectGiftRadio.setChecked(true);
		closeButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		closeButton.setOnClickListener(this);
		giftContentLayout = (FrameLayout) v.findViewById(RUtils.addRInfo("id", "buer_fl_gift_content"));
		titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		titleText.setText("礼包");
		if(!LoginManager.isOwnChannel()){
		}
		onInflateFinishReport(v, "410");
		// Clear a pending gift notification once the dialog is shown
		if (GiftNotifyThread.giftNotified) {
			NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notifyMgr.cancel(1);
			GiftNotifyThread.giftNotified = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFragments(savedInstanceState);
	}

	private void setupFragments(Bundle savedInstanceState) {
		// getChildFragmentManager exists only from API 17, so below that no transaction is
		// created.
		FragmentTransaction transaction = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			transaction = getChildFragmentManager().beginTransaction();
		}
	
		// After re-creation, the manager already holds both fragments, so they are found by the
		// same tags used in the add calls below. Renaming a tag requires changing both places.
		if (savedInstanceState != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				giftBagFragment = (GiftBagFragment) getChildFragmentManager().findFragmentByTag("giftBagFragment");
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				numberCaseFragment = (NumberCaseFrgment) getChildFragmentManager().findFragmentByTag("numberCaseFrgment");
			}
			
		} else {
			giftBagFragment = new GiftBagFragment();
			numberCaseFragment = new NumberCaseFrgment();
			// Both fragments share one container, and numberCaseFragment is then hidden, so the
			// gift fragment is what shows.
			transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"),numberCaseFragment, "numberCaseFrgment");
			transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"),giftBagFragment, "giftBagFragment");
		}
		// Runs in both branches, so a restored dialog also opens on the gift tab.
		transaction.hide(numberCaseFragment);
		
		// Allows the commit even if the host state has already been saved, at the cost of losing
		// this change on restore.
		transaction.commitAllowingStateLoss();

	}

	private void clearState() {
	}


	@Override
	public void onClick(View v) {
		if(v==closeButton){
			dismiss();
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each check change uses a fresh transaction, since a committed transaction cannot be
		// reused.
		FragmentTransaction transaction =getChildFragmentManager().beginTransaction();
		if(checkedId==selectGiftRadio.getId()){
			transaction.hide(numberCaseFragment);
			transaction.show(giftBagFragment);
			transaction.commitAllowingStateLoss();
		}else if (checkedId == caseNumberRadio.getId()){
			// Only switching to the number case tab is reported. The gift tab switch sends no
			// code.
			LogReporter.getInstance().report("440");
			transaction.show(numberCaseFragment);
			transaction.hide(giftBagFragment);
			transaction.commitAllowingStateLoss();
		}
		
	}
	
}
