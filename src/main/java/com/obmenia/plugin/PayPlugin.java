package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.SdkEnvironment;
import com.obmenia.imp.SimpleDefaultPay;

/**
 * pay plugin, using pay methods provided in this plugin
 */
public class PayPlugin {
	private static PayPlugin instance;

	/**
	 * Null only before init, because init falls back to SimpleDefaultPay. After init, pay always
	 * has a target.
	 */
	private PayInterface payer;

	private PayPlugin() {
	}

	/**
	 * get instance of PayPlugin
	 */
	public static PayPlugin getInstance() {
		if (instance == null) {
			instance = new PayPlugin();
		}
		return instance;
	}

	/**
	 * init the pay adapter
	 *
	 * @param activity activity
	 */
	public void init(Activity activity) {
		payer = (PayInterface) SdkEnvironment.getInstance().createAdapter(
				PayInterface.PLUGIN_TYPE, activity);
		if (payer == null) {
			// fall back to the default pay plugin
			payer = new SimpleDefaultPay();
		}
	}

	/**
	 * check current pay plugin can support method
	 *
	 * @return true means support, false means actually not support
	 * Warning : Not support means not support in pay plugin,
	 * not means not support in other module
	 */
	public boolean isSupported(String method) {
		// Reachable only before init, since init never leaves payer null.
		if (payer == null) {
			return false;
		}
		return payer.isSupportMethod(method);
	}

	/**
	 * start pay.
	 *
	 * @param params payparam.
	 */
	public void pay(PayParams params) {
		// Pay calls made before init are dropped silently.
		if (payer != null) {
			payer.pay(params);
		}
	}

}
