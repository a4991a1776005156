package com.renvanex.base.remote;

import android.content.Context;

import java.util.Observable;

/**
 * Makes the remote tasks: type 0 device info, 1 report, 3 server address.
 */
public class TaskFactory {

	/**
	 * Every type gets a RemoteTask; the type is passed on unchecked.
	 */
	public static Observable createTask(Context context, int type) {
		return new RemoteTask(context, type);
	}
}
