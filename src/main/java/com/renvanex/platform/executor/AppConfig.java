package com.renvanex.platform.executor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's ids as the platform server knows them, read from the manifest's TD_APP_ID and
 * TD_CHANNEL_ID meta-data by init; a debuggable app is in the server's test mode.
 */
public class AppConfig {

	private static String sdkAppId;
	private static String channelId;
	private static boolean debug;

	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Without meta-data both ids stay null. With meta-data, an absent key becomes the
			// string "null", as String.valueOf gives for a null object.
			if (meta != null) {
				// aapt stores a numeric value as a number, so the value is read as an object
				sdkAppId = String.valueOf(meta.get("TD_APP_ID"));
				channelId = String.valueOf(meta.get("TD_CHANNEL_ID"));
			}
			// Debug follows the app's debuggable flag; putCommonParams then sends isDebug 1.
			debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// Ids then stay null and debug stays false.
			e.printStackTrace();
		}
	}

	public static String getSdkAppId() {
		return sdkAppId;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static boolean isDebug() {
		return debug;
	}
}
