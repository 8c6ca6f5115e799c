package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.ConfigBean;
import com.obmenia.SdkEnvironment;
import com.obmenia.ShareInterface;
import com.obmenia.sdk.log.Log;

/**
 * the plugin of share
 */
public class SharePlugin {
	private static SharePlugin instance;

	/**
	 * Null until init gets an adapter; each init call replaces it.
	 */
	private ShareInterface sharer;

	private SharePlugin() {
	}

	/**
	 * get instance of SharePlugin
	 */
	public static SharePlugin getInstance() {
		if (instance == null) {
			instance = new SharePlugin();
		}
		return instance;
	}

	/**
	 * init the share adapter
	 *
	 * @param activity activity
	 */
	public void init(Activity activity) {
		sharer = (ShareInterface) SdkEnvironment.getInstance().createAdapter(
				ShareInterface.PLUGIN_TYPE, activity);
	}

	/**
	 * check all plugin support method
	 *
	 * @param method method name
	 */
	public boolean isSupported(String method) {
		return isReady() ? sharer.isSupportMethod(method) : false;
	}

	/**
	 * @param info share info in bean
	 */
	public void share(ConfigBean info) {
		// Sharing before a successful init only logs an error.
		if (isReady()) {
			sharer.share(info);
		}
	}

	/**
	 * Logs once for each call made without an adapter.
	 */
	private boolean isReady() {
		if (sharer == null) {
			Log.e("The share plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}

}
