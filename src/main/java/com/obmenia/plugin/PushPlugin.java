package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PushInterface;
import com.obmenia.SdkEnvironment;
import com.obmenia.sdk.log.Log;

/**
 * the plugin of push
 */
public class PushPlugin {

	private PushPlugin() {
	}

	/**
	 * init the push adapter
	 *
	 * @param activity activity
	 */
	public void init(Activity activity) {
		pusher = (PushInterface) SdkEnvironment.getInstance().createAdapter(
				PushInterface.PLUGIN_TYPE, activity);
	}

	/**
	 * Set on the first getInstance call and shared afterwards, like the other plugins.
	 */
	private static PushPlugin instance;

	/**
	 * Null until init gets an adapter of type 3. A re-init that gets null clears it.
	 */
	private PushInterface pusher;

	/**
	 * get instance of PushPlugin
	 */
	public static PushPlugin getInstance() {
		if (instance == null) {
			instance = new PushPlugin();
		}
		return instance;
	}

	/**
	 * check all plugin support method
	 *
	 * @param method method name
	 */
	public boolean isSupported(String method) {
		// Gives false before a successful init, with an error log.
		return isReady() ? pusher.isSupportMethod(method) : false;
	}

	/**
	 * schedule notification
	 *
	 * @param content push content
	 */
	public void scheduleNotification(String content) {
		if (isReady()) {
			pusher.scheduleNotification(content);
		}
	}

	/**
	 * start push
	 */
	public void startPush() {
		if (isReady()) {
			pusher.startPush();
		}
	}

	/**
	 * stop push
	 */
	public void stopPush() {
		if (isReady()) {
			pusher.stopPush();
		}
	}

	/**
	 * add tags to identify users
	 */
	public void addTags(String... tags) {
		if (isReady()) {
			// The tags array goes to the adapter as is, so a call with no tags still reaches it.
			pusher.addTags(tags);
		}
	}

	/**
	 * remove tags
	 */
	public void removeTags(String... tags) {
		if (isReady()) {
			pusher.removeTags(tags);
		}
	}

	/**
	 * use alias to identify user.
	 */
	public void addAlias(String uid) {
		if (isReady()) {
			pusher.addAlias(uid);
		}
	}

	/**
	 * remove alias
	 */
	public void removeAlias(String uid) {
		if (isReady()) {
			pusher.removeAlias(uid);
		}
	}

	/**
	 * Shared guard for every call here; each skipped call logs the same error.
	 */
	private boolean isReady() {
		if (pusher == null) {
			Log.e("The push plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
}
