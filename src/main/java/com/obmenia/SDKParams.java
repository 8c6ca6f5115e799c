/*
 * String-to-string config map with typed getters that parse the stored text on each read.
 */
package com.obmenia;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

	private Map<String, String> configs = new HashMap<String, String>();

	public SDKParams() {
	}

	/**
	 * Copies the entries one by one, so later changes to the passed map do not reach this one; a
	 * null map gives an empty instance.
	 */
	public SDKParams(Map<String, String> configs) {
		this();
		if (configs != null) {
			for (String key : configs.keySet()) {
				this.put(key, configs.get(key));
			}
		}
	}

	public boolean contains(String key) {
		return configs.containsKey(key);
	}

	public void put(String key, String value) {
		configs.put(key, value);
	}

	public String getString(String key) {
		return contains(key) ? configs.get(key) : null;
	}

	/**
	 * A missing key gives zero, or false for getBoolean, but a present value that fails to parse
	 * throws, e.g. "abc" passed to getInt raises NumberFormatException.
	 */
	public int getInt(String key) {
		String val = getString(key);
		return val == null ? 0 : Integer.parseInt(val);
	}

	public Float getFloat(String key) {
		String val = getString(key);
		return val == null ? 0 : Float.parseFloat(val);
	}

	public Double getDouble(String key) {
		String val = getString(key);
		return val == null ? 0 : Double.parseDouble(val);
	}

	public Long getLong(String key) {
		String val = getString(key);
		return val == null ? 0 : Long.parseLong(val);
	}

	public Boolean getBoolean(String key) {
		String val = getString(key);
		return val == null ? false : Boolean.parseBoolean(val);
	}

	public Short getShort(String key) {
		String val = getString(key);
		return val == null ? 0 : Short.parseShort(val);
	}

	public Byte getByte(String key) {
		String val = getString(key);
		return val == null ? 0 : Byte.parseByte(val);
	}

	/**
	 * Writes one key=value line per entry, in HashMap iteration order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String key : configs.keySet()) {
			sb.append(key).append("=").append(configs.get(key)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Unix time in whole seconds, truncated: 1500 ms after the epoch gives 1.
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis()/1000;
	}
}
