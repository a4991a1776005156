/*
 * Maps the activity's current orientation to 0 for landscape and 1 for anything else, including
 * undefined.
 */
package com.renvanex.platform.util;

import android.app.Activity;
import android.content.res.Configuration;

public class SystemUtil {

	/** 0 landscape, 1 portrait, as the activity's configuration stands. */
	public static int getScreenOrient(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
	}
}
