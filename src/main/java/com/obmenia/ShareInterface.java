/*
 * Plugin contract for sharing with a ConfigBean; plugin type 4.
 */
package com.obmenia;

public interface ShareInterface extends Plugin {
	/** 插件类型:注意不要跟其他冲突 */
	public static final int PLUGIN_TYPE = 4;

	/**
	 * 分享
	 */
    public void share(ConfigBean params);
}
