package com.renvanex.platform;

/**
 * Result callback of the platform SDK: a result code (100 init, 102 login, 105 login error, 106
 * login cancel, 107 logout, 115 account switched, 200 paid, 201 pay failed, 202 pay cancelled,
 * 205 payment ready) and its message.
 */
public interface PlatformSdkListener {
	/**
	 * code tells how to read msg; for a successful login it is the server's user data as JSON
	 * text.
	 */
	void onCallBack(int code, String msg);
}
