/*
 * Captures the OS release, API level, model, screen size, active network and carrier name once,
 * when constructed, and serialises them for reports. writeTo gives the short four-field form that
 * SessionReport puts in each report, while getDetail wraps a six-field form in a Reportable of its
 * own, sent as a device detail entry.
 */
package com.renvanex.base.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * The device as the reports describe it, read when constructed. networkType is 0 on Wi-Fi, 1 on
 * another network and -1 without one. deviceId is filled by DeviceIdProvider and BaseSdkEntry.
 * Written to every report as its device part; getDetail() is the longer form sent once.
 */
public class DeviceInfo implements Reportable {

	public String osVersion;
	public String deviceId;
	public String versionCode;
	public String mobile;
	public String resolution;
	public int networkType;
	public String networkName;
	public String carrier;

	@SuppressWarnings("deprecation")
	public DeviceInfo(Context context) {
		osVersion = Build.VERSION.RELEASE;
		// The API level as text, for example "30", not the app's own version.
		versionCode = String.valueOf(Build.VERSION.SDK_INT);
		mobile = Build.MODEL;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixel width and height joined by '*', for example "1080*1920".
		resolution = metrics.widthPixels + "*" + metrics.heightPixels;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no connected network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			networkType = -1;
			networkName = "none";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = 0;
			networkName = "wifi";
		} else {
			networkType = 1;
			// Prefers the subtype name, such as "LTE", and falls back to the type name when the
			// subtype is empty.
			networkName = TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName()
					: info.getSubtypeName();
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when there is no telephony service; writeString then sends it as nil.
		carrier = tm == null ? null : tm.getNetworkOperatorName();
	}

	public void writeTo(ByteWriter writer) throws IOException {
		writer.writeArrayHeader(4);
		// Until deviceId is filled it is null and goes out as the single nil byte; stringSize
		// counts 1 for it the same way, so both stay in step.
		writer.writeString(deviceId);
		writer.writeString(osVersion);
		writer.writeString(versionCode);
		writer.writeString(mobile);
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(4);
		size += ByteWriter.stringSize(deviceId);
		size += ByteWriter.stringSize(osVersion);
		size += ByteWriter.stringSize(versionCode);
		size += ByteWriter.stringSize(mobile);
		return size;
	}

	/** The device detail: manufacturer, model, resolution, network type and name, carrier. */
	public Reportable getDetail() {
		return new Reportable() {
			public void writeTo(ByteWriter writer) throws IOException {
				writer.writeArrayHeader(6);
				writer.writeString(Build.MANUFACTURER);
				writer.writeString(mobile);
				writer.writeString(resolution);
				// Sent as a one-byte fixint: -1 becomes 0xff, while 0 and 1 are written as they
				// are.
				writer.writeLong(networkType);
				writer.writeString(networkName);
				writer.writeString(carrier);
			}

			public int size() {
				int size = ByteWriter.arrayHeaderSize(6);
				size += ByteWriter.stringSize(Build.MANUFACTURER);
				size += ByteWriter.stringSize(mobile);
				size += ByteWriter.stringSize(resolution);
				size += ByteWriter.longSize(networkType);
				size += ByteWriter.stringSize(networkName);
				size += ByteWriter.stringSize(carrier);
				return size;
			}
		};
	}
}
