/*
 * Collects the app's package, version and install data from PackageManager, plus TD_* manifest
 * meta-data keys, and serializes them as a fixed twelve-element array through ByteWriter. The
 * constructor reads the manifest first, and fillDefaults then replaces missing package, version,
 * channel, group and client-type values. Setters let callers override the manifest values after
 * construction. size() and writeTo() walk the same fields in the same order, so the computed size
 * matches the bytes written.
 */
package com.renvanex.base.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renvanex.base.data.ByteWriter;
import com.renvanex.base.data.Reportable;

import java.io.IOException;

/**
 * Application and SDK metadata that is reported with the analytics data.
 */
public class AppContext implements Reportable {

	private String packageName;
	private String versionName;
	private String versionCode;
	private String channelId;
	private String appId;
	private String groupId;
	private String areaId = "1";
	private String productId;
	private long lastUpdateTime;
	private long firstInstallTime;
	private boolean isFirstInstall;
	private long sdkStartTime;
	private long sdkEndTime;
	private String clientType;

	@Override
	public String toString() {
		return "AppContext [appId=" + appId + ", channelId=" + channelId
				+ ", groupId=" + groupId + ", areaId=" + areaId + ", productId="
				+ productId + "]";
	}

	public AppContext(Context context) {
		loadAppInfo(context);
		fillDefaults();
	}

	/**
	 * Returns null when there is no meta-data bundle or the key is absent; any other value is
	 * turned into text with String.valueOf, so a numeric entry such as 42 yields "42".
	 */
	private String readMetaData(Bundle metaData, String key) {
		String data = null;
		if (metaData != null && metaData.containsKey(key))
			data = String.valueOf(metaData.get(key));
		return data;
	}

	/**
	 * Runs after loadAppInfo so that null fields become defaults: empty strings, group "0" and
	 * client type "1". Nulls here can come from missing meta-data or from a lookup that failed
	 * partway. appId, areaId and productId are not touched here.
	 */
	public void fillDefaults() {
		if (packageName == null)
			packageName = "";
		if (versionName == null)
			versionName = "";
		if (versionCode == null)
			versionCode = "";
		if (channelId == null)
			channelId = "";
		if (groupId == null)
			groupId = "0";
		if (clientType == null)
			clientType = "1";
	}

	/**
	 * Fields are assigned in order, so if the package lookup throws, every field after that point
	 * keeps its previous value.
	 */
	public void loadAppInfo(Context context) {
		try {
			firstInstallTime = getFirstInstallTime(context);

			packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = String.valueOf(pi.versionCode);
			ApplicationInfo ai = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			appId = readMetaData(metaData, "TD_APP_ID");
			channelId = readMetaData(metaData, "TD_CHANNEL_ID");
			groupId = readMetaData(metaData, "TD_GROUP_ID");
			clientType = readMetaData(metaData, "TD_CLIENT_TYPE");
			areaId = readMetaData(metaData, "TD_AREA_ID");
			productId = readMetaData(metaData, "TD_PRODUCT_ID");
		} catch (NameNotFoundException e) { // should not happen
			e.printStackTrace();
		}
	}

	@Override
	public void writeTo(ByteWriter writer) throws IOException {
		// The header count of 12 must equal the number of values written below and the count
		// passed to arrayHeaderSize in size().
		writer.writeArrayHeader(12);
		writer.writeString(packageName);
		writer.writeString(versionName);
		writer.writeString(versionCode);
		writer.writeLong(lastUpdateTime);
		writer.writeString(getSdkVersion());
		writer.writeString(channelId);
		writer.writeBoolean(isFirstInstall);
		writer.writeLong(firstInstallTime);
		writer.writeLong(sdkStartTime);
		writer.writeLong(sdkEndTime);
		writer.writeString(groupId);
		writer.writeString(clientType);
		
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@SuppressLint("NewApi")
	public long getFirstInstallTime(Context context) {
		// -1 is returned when the platform is older than Gingerbread or when the package lookup
		// throws for any reason.
		long firstInstallTime = -1L;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(),
						PackageManager.GET_SIGNATURES);
				firstInstallTime = pi.firstInstallTime;
			}
		} catch (Exception e) {

		}
		return firstInstallTime;
	}

	public void printDebugInfo() {
		if (DebugMode.isEnabled()) {
			Log.i("AppContext", "sdkVersion is " + getSdkVersion());
			Log.i("AppContext", "appid is " + appId);
			Log.i("AppContext", "channelId is " + channelId);
			Log.i("AppContext", "groupId is " + groupId);
			Log.i("AppContext", "osType is " + clientType);
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public int size() {
		// Mirrors writeTo item for item; adding, removing or reordering a field in one method
		// without the other makes the size disagree with the encoded output.
		int size = ByteWriter.arrayHeaderSize(12);
		size += ByteWriter.stringSize(packageName);
		size += ByteWriter.stringSize(versionName);
		size += ByteWriter.stringSize(versionCode);
		size += ByteWriter.longSize(lastUpdateTime);
		size += ByteWriter.stringSize(getSdkVersion());
		size += ByteWriter.stringSize(channelId);
		size += ByteWriter.booleanSize(isFirstInstall);
		size += ByteWriter.longSize(firstInstallTime);
		size += ByteWriter.longSize(sdkStartTime);
		size += ByteWriter.longSize(sdkEndTime);
		size += ByteWriter.stringSize(groupId);
		size += ByteWriter.stringSize(clientType);
		return size;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getSdkVersion() {
		return "Android_BFAnalyticsData_V3.0.0";
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getGroupId() {
		return groupId;
	}
	public String getClientType() {
		return clientType;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}
}
