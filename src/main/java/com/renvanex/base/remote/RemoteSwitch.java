package com.renvanex.base.remote;

/**
 * Switches all of the SDK's remote work off, as BaseSdkEntry does when it has no app id.
 */
public class RemoteSwitch {

	/**
	 * volatile so a change on one thread is seen by the others.
	 */
	private static volatile boolean disabled;

	public static boolean isDisabled() {
		return disabled;
	}

	public static void setDisabled(boolean value) {
		disabled = value;
	}
}
