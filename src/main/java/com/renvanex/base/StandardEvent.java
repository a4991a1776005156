package com.renvanex.base;

import android.content.Context;

import com.renvanex.base.analytics.BaseSdkEntry;

import java.util.Map;

/**
 * Custom event counts for code that has no BaseSdkEntry of its own: the first call initialises one
 * with the ids from the manifest (TD_APP_ID, TD_CHANNEL_ID, TD_GROUP_ID), later calls reuse it.
 */
public class StandardEvent {

	private static BaseSdkEntry entry;

	public static synchronized void setCustomEventForCount(Context context, String eventId,
			String label, Map<String, Object> attributes) {
		// Only the first call creates the entry; synchronized so two first calls cannot create
		// two.
		if (entry == null) {
			entry = new BaseSdkEntry();
			// The application context is passed rather than the caller's context, so the shared
			// entry does not keep an activity alive.
			entry.init(context.getApplicationContext(), null, null, null);
		}
		entry.onEvent(context, eventId, label, attributes);
	}
}
