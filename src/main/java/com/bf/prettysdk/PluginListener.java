package com.bf.prettysdk;

import android.content.Intent;

/**
 * Activity lifecycle callbacks that PluginWrapper hands to its registered plugins.
 */
public interface PluginListener {
	/**
	 * Each method matches the activity callback of the same name and is passed on to every
	 * registered plugin.
	 */
	public void onCreate();

	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
