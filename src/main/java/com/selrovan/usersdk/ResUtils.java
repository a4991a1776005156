/*
 * Resolves resource ids by name in the app's own package through the application context stored by
 * init. init must run first. getIdentifier returns 0 when no resource has that name and type.
 */
package com.selrovan.usersdk;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtils {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static int getId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayout(String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
