package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.AnalyticsInterface;
import com.obmenia.SdkEnvironment;

/**
 * analytics plugin, using analytics methods provided in this plugin
 *
 */
public class AnalyticsPlugin {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static AnalyticsPlugin instance;

	/**
	 * Null until init gets an adapter. Init overwrites it every time, so if a later createAdapter
	 * call returns null, the earlier adapter is lost.
	 */
	private AnalyticsInterface analytics;

	private AnalyticsPlugin() {
	}

	/**
	 * get instance of AnalyticsPlugin
	 */
	public static AnalyticsPlugin getInstance() {
		if (instance == null) {
			instance = new AnalyticsPlugin();
		}
		return instance;
	}
	/**
	 * init the analytics adapter
	 *
	 * @param activity activity
	 */
	public void init(Activity activity) {
		analytics = (AnalyticsInterface) SdkEnvironment.getInstance().createAdapter(
				AnalyticsInterface.PLUGIN_TYPE, activity);
	}

	/**
	 * check all plugin support method
	 *
	 * @param method method name
	 */
	public boolean isSupported(String method) {
		// Gives false before init rather than failing, so callers can probe at any time.
		if (analytics == null) {
			return false;
		}

		return analytics.isSupportMethod(method);
	}

	/**
	 * mark level start
	 *
	 * @param levelId levelId
	 */
	public void startLevel(String levelId) {
		// Every tracking method has this guard: with no adapter the event is dropped without any
		// log.
		if (analytics != null) {
			analytics.startLevel(levelId);
		}
	}

	/**
	 * mark level failed
	 *
	 * @param levelId levelId
	 */
	public void failLevel(String levelId) {
		if (analytics != null) {
			analytics.failLevel(levelId);
		}
	}

	/**
	 * mark level finished
	 *
	 * @param levelId levelId
	 */
	public void finishLevel(String levelId) {
		if (analytics != null) {
			analytics.finishLevel(levelId);
		}
	}

	public void startTask(String taskId, String taskName) {
		if (analytics != null) {
			analytics.startTask(taskId, taskName);
		}
	}

	public void failTask(String taskId) {
		if (analytics != null) {
			analytics.failTask(taskId);
		}
	}

	public void finishTask(String taskId) {
		if (analytics != null) {
			analytics.finishTask(taskId);
		}
	}

	/**
	 * cash and source reach the adapter unchanged; no range check is made here.
	 */
	public void pay(double cash, int source) {
		if (analytics != null) {
			analytics.pay(cash, source);
		}
	}

	public void buy(String item, int amount, double price) {
		if (analytics != null) {
			analytics.buy(item, amount, price);
		}
	}

	public void use(String item, int amount, double price) {
		if (analytics != null) {
			analytics.use(item, amount, price);
		}
	}

	public void bonus(String item, int amount, double price, int source) {
		if (analytics != null) {
			analytics.bonus(item, amount, price, source);
		}
	}


	public void login(String account) {
		if(analytics != null) {
			analytics.login(account);
		}
	}

	public void logout() {
		if(analytics != null) {
			analytics.logout();
		}
	}

	/**
	 * mark level up
	 */
	public void levelup(int level) {
		if(analytics != null) {
			analytics.levelup(level);
		}
	}
}
