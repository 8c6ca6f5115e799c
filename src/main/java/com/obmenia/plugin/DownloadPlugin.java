package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.DownloadInterface;
import com.obmenia.SdkEnvironment;
import com.obmenia.sdk.log.Log;

/**
 * the plugin of download
 */
public class DownloadPlugin {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static DownloadPlugin instance;

	private DownloadInterface downloader;

	private DownloadPlugin() {
	}

	/**
	 * get instance of DownloadPlugin
	 */
	public static DownloadPlugin getInstance() {
		if (instance == null) {
			instance = new DownloadPlugin();
		}
		return instance;
	}

	/**
	 * init the download adapter
	 *
	 * @param activity activity
	 */
	public void init(Activity activity) {
		downloader = (DownloadInterface) SdkEnvironment.getInstance().createAdapter(
				DownloadInterface.PLUGIN_TYPE, activity);
	}

	/**
	 * check all plugin support method
	 *
	 * @param method method name
	 */
	public boolean isSupported(String method) {
		// Before a successful init this logs an error and gives false.
		return isReady() ? downloader.isSupportMethod(method) : false;
	}

	/**
	 * download with url
	 *
	 * @param url           the url to download
	 * @param showNotice    passed to the download adapter
	 * @param silentInstall passed to the download adapter
	 */
	public void download(String url, boolean showNotice, boolean silentInstall) {
		// Without an adapter the download is skipped, and the error log is the only trace.
		if (isReady()) {
			downloader.download(url, showNotice, silentInstall);
		}
	}

	/**
	 * Logs once for each call made while the adapter is null.
	 */
	private boolean isReady() {
		if (downloader == null) {
			Log.e("The download plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}

}
