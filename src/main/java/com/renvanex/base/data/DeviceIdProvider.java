package com.renvanex.base.data;

import android.content.Context;

import com.renvanex.base.util.StorageUtil;

import java.util.UUID;

/**
 * The device id: made once (a random UUID) and kept in the SDK's storage, so it stays the same
 * across starts.
 */
public class DeviceIdProvider {

	private static final String KEY = "deviceId";

	/** Gives the device info the id kept from an earlier start, if there is one. */
	public static void init(Context context, DeviceInfo info) {
		String id = StorageUtil.getValue(context, KEY);
		// Without a stored id the field keeps its value; no new id is made here.
		if (id != null)
			info.deviceId = id;
	}

	/**
	 * synchronized so two first calls in the process make and store only one id.
	 */
	public static synchronized String getDeviceId(Context context) {
		String id = StorageUtil.getValue(context, KEY);
		if (id == null) {
			id = UUID.randomUUID().toString();
			StorageUtil.putValue(context, KEY, id);
		}
		return id;
	}
}
