/*
 * Reads two device facts: the build's serial number, and whether an active network is connected,
 * asked of the system connectivity service.
 */
package com.renvanex.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device facts the reports carry.
 */
public class DeviceUtil {

	@SuppressWarnings("deprecation")
	public static String getDeviceSerial(Context context) {
		return Build.SERIAL;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the connectivity service is missing, or there is no active network, the result is
		// false rather than an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
