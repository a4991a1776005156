/*
 * Shows a short toast with the given text.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.widget.Toast;

public class GlobalUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
