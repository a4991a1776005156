package com.renvanex.base;

import java.util.HashMap;

/**
 * Device and app details handed to the app by BaseSdkEntry.getInformation, read by key.
 */
public class Information extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Same as put: an earlier value under the key is replaced.
	 */
	public void putData(String key, String value) {
		put(key, value);
	}
}
