package com.renvanex.base;

/**
 * Receives the device id that BaseSdkEntry.obtainDeviceId looked up.
 */
public interface ObtainDeviceidCallback {

	/**
	 * Gets the id as the lookup produced it.
	 */
	void onReceived(String deviceId);
}
