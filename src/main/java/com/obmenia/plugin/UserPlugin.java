package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.SdkEnvironment;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;
import com.obmenia.sdk.log.Log;

/**
 * user plugin, using player methods provided in this plugin
 */
public class UserPlugin {

	private UserPlugin() {
	}

	private static UserPlugin instance;

	/**
	 * Only ever replaced by a non-null adapter, so a failed re-init keeps the working one.
	 */
	private UserInterface user;

	/**
	 * init the user adapter; the current one is kept if none could be created
	 *
	 * @param activity
	 */
	public void init(Activity activity) {
		UserInterface tempUser = (UserInterface) SdkEnvironment.getInstance().createAdapter(UserInterface.PLUGIN_TYPE, activity);
		// Keeps the previous adapter when createAdapter gives null.
		if (tempUser != null) {
			user = tempUser;
		}
	}

	/**
	 * get instance of UserPlugin
	 */
	public static UserPlugin getInstance() {
		if (instance == null) {
			instance = new UserPlugin();
		}
		return instance;
	}

	/**
	 * check all plugin support method
	 *
	 * @param method method name
	 * @return true means support, false means actually not support
	 * Warning : Not support means not support user method, not means not support in other module
	 */
	public boolean isSupported(String method) {
		// Gives false until the first successful init.
		if (user == null) {
			return false;
		}
		return user.isSupportMethod(method);
	}

	/**
	 * login method
	 */
	public void login() {
		// The log line appears only when an adapter exists; without one, login does nothing.
		if (user != null) {
			Log.i("t login now");
			user.login();
		}
	}

	/**
	 * Like every method here, this is a no-op without an adapter.
	 */
	public void loginCustom(String customStr){
		if (user != null) {
			user.loginCustom(customStr);
		}
	}

	public void switchLogin(){
		if (user != null) {
			user.switchLogin();
		}
	}

	public void showAccountCenter() {
		if (user != null) {
			user.showAccountCenter();
		}
	}

	/**
	 * logout method
	 */
	public void logout() {
		if (user != null) {
			user.logout();
		}
	}

	/**
	 * submit user extra data method
	 *
	 * @param data user extra data
	 */
	public void submitExtraData(UserExtraData data) {
		if (user != null) {
			user.submitExtraData(data);
		}
	}

	/**
	 * exit function
	 */
	public void exit() {
		if (user != null) {
			user.exit();
		}
	}

	public void postGiftCode(String giftCode) {
		if (user != null) {
			user.postGiftCode(giftCode);
		}
	}

	public void startGameCenter(String url) {
		if (user != null) {
			user.startGameCenter(url);
		}
	}
}
