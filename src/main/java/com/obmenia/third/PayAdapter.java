/*
 * Sends every payment to the Tsdk singleton's paySDK; the constructor keeps no activity, and
 * isSupportMethod accepts any method.
 */
package com.obmenia.third;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;

public class PayAdapter implements PayInterface {

	public PayAdapter(Activity activity) {
	}

	@Override
	public void pay(PayParams data) {
		Tsdk.getInstance().paySDK(data);
	}
	
	@Override
	public boolean isSupportMethod(String method) {
		return true;
	}
}
