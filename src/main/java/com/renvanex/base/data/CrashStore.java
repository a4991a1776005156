package com.renvanex.base.data;

import android.content.Context;

/**
 * Saves crash records into SessionStore's crashes table (table 3), to be reported at the next
 * start.
 */
public class CrashStore {

	private final Context context;

	public CrashStore(Context context) {
		this.context = context;
	}

	public void save(CrashRecord record) {
		// Saving a crash does not schedule a report; it waits for the remote task to run again.
		SessionStore.saveCrash(context, record);
	}
}
