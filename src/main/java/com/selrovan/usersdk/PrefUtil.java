/*
 * Keeps the application context given to init and reads booleans from the default shared
 * preferences. init must run before getBool, or context is still null.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences.
 */
public class PrefUtil {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean getBool(String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
