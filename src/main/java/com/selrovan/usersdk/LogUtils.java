/*
 * Writes the message to Android's error log under the given tag.
 */
package com.selrovan.usersdk;

import android.util.Log;

public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
