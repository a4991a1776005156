package com.renvanex.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's key-value store (private shared preferences) and the external storage checks.
 */
public class StorageUtil {

	/**
	 * Every value shares this one preferences file, so keys must be unique across callers.
	 */
	private static final String PREFS_NAME = "renvanex_analytics";

	/** Returns null when nothing is stored under the key. */
	public static String getValue(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putValue(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the write is done.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean isStorageAvailable() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** path is relative to the external storage directory. */
	public static boolean fileExists(String path) {
		return new File(Environment.getExternalStorageDirectory(), path).exists();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
